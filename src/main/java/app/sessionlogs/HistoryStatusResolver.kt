/*
 * Fills in a numeric connection status on a decrypted history JSON object that has an error
 * message but no status. It marks success when the message is blank and failure otherwise. The
 * object is changed in place; records that already carry a status, or have no error message, are
 * left untouched.
 */
package app.sessionlogs

import com.google.gson.JsonObject
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus
import app.logging.ErrorLogger

class HistoryStatusResolver {

    fun resolveConnectionStatus(decryptedHistoryCommand: JsonObject) {
        val hasConnectionStatus = decryptedHistoryCommand.has(CONNECTION_STATUS_KEY)
        val hasErrorMessage = decryptedHistoryCommand.has(ERROR_MESSAGE_KEY)

        if (!hasConnectionStatus && hasErrorMessage) {
            // A JSON null element gives a null status, which the blank test below treats as
            // success.
            val status = decryptedHistoryCommand.get(ERROR_MESSAGE_KEY)
                .takeIf { !it.isJsonNull }
                ?.let { element ->
                    try {
                        element.asString
                    } catch (throwable: IllegalStateException) {
                        logUnknownStatus(throwable.message ?: "", element)
                        // A non-string element is logged and the whole method returns without
                        // adding any status.
                        return
                    } catch (throwable: UnsupportedOperationException) {
                        logUnknownStatus(throwable.message ?: "", element)
                        return
                    }
                }

            // A blank error message means the connection succeeded
            decryptedHistoryCommand.addProperty(
                CONNECTION_STATUS_KEY,
                if ((status ?: "").isBlank()) {
                    ConnectionStatus.success.ordinal
                } else {
                    ConnectionStatus.failed.ordinal
                }
            )
        }
    }

    private fun logUnknownStatus(message: String, value: Any) {
        ErrorLogger.captureMessage(
            "Cannot determine history connection status: $message\n`value: ${value::class.simpleName} = $value`"
        )
    }

}

private const val CONNECTION_STATUS_KEY: String = "connection_status"

private const val ERROR_MESSAGE_KEY: String = "error_message"

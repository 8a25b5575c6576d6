/*
 * Turns the sync service's callback-based logout into a suspend call. It registers a result
 * receiver, starts the logout with a random request code, and resumes with NoContent on result 204
 * or with Failure carrying any other code. The receiver and unregisterCallback share the instance
 * fields isListening and requestCode, so a second overlapping call on the same instance overwrites
 * both.
 */
package app.sync

import android.os.Bundle
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.random.Random
import java.net.HttpURLConnection

class SyncLogoutWaiter(
    private val syncServiceHelper: SyncServiceHelper
) {
    companion object {}

    sealed class LogoutOutcome {
        class Failure(val code: Int) : LogoutOutcome()
        object NoContent : LogoutOutcome()
    }

    /**
     * Guards removal so the receiver is detached at most once, whether by a matching callback or
     * by cancellation.
     */
    private var isListening = false
    private var requestCode = 0

    private fun unregisterCallback(callback: SyncCallbackResultReceiver) {
        if (isListening) {
            syncServiceHelper.removeListener(callback)
            isListening = false
        }
    }

    suspend fun logout(requestQuickRegister: Boolean): LogoutOutcome {
        return suspendCancellableCoroutine { continuation ->
            val syncCallbackReceiver = object : SyncCallbackResultReceiver() {
                override fun onServiceCallback(resultCode: Int, resultData: Bundle?) {
                    val action = resultData?.getString("bundle_action")
                    // Bundle.getInt returns 0 for a missing key, so this is null only when
                    // resultData itself is null.
                    val logoutRequestCode = resultData?.getInt("LOGOUT_REQUEST_CODE_FIELD_NAME")

                    val isActionIsNotTargetAction = !(action == "action_logout")
                    val isCallbackReceivedWhenServiceIsUnbind = logoutRequestCode == null
                    val isRequestCodeMismatch = requestCode != logoutRequestCode

                    // Only handle the logout callback that belongs to this request
                    val shouldRejectCallbackHandling = isActionIsNotTargetAction ||
                            isCallbackReceivedWhenServiceIsUnbind ||
                            isRequestCodeMismatch

                    if (shouldRejectCallbackHandling) {
                        return
                    } else {
                        // Detaching before resuming keeps a later callback from resuming the
                        // continuation a second time.
                        unregisterCallback(this)
                        when (resultCode) {
                            HttpURLConnection.HTTP_NO_CONTENT -> {
                                continuation.resume(LogoutOutcome.NoContent)
                            }
                            else -> {
                                continuation.resume(LogoutOutcome.Failure(resultCode))
                            }
                        }
                    }
                }
            }

            syncServiceHelper.addListener(syncCallbackReceiver)
            isListening = true
            // Set before startLogout so any callback for this request is compared against the new
            // code.
            requestCode = Random.nextInt()
            syncServiceHelper.startLogout(requestQuickRegister, requestCode)

            continuation.invokeOnCancellation {
                unregisterCallback(syncCallbackReceiver)
            }
        }
    }
}

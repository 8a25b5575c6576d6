/*
 * Builds an in-app message container that holds one rooted-device message when the injected check
 * reports root and is empty otherwise.
 */
package app.sync2

import app.helpers.DateHelper
import com.server.auditor.ssh.client.navigation.InAppMessageContainer
import com.server.auditor.ssh.client.navigation.InAppMessageModel
import java.util.Date

/**
 * Prepare a model of an in-app message to be shown when the device is rooted.
 */
class RootedDeviceWarningProvider(
    private val checkIsRooted: () -> Boolean,
    private val currentTime: () -> Long
) {

    fun buildRootedWarning(): InAppMessageContainer {
        val inAppMessageModels = mutableListOf<InAppMessageModel>()
        val hasRootedWarning: Boolean = checkIsRooted.invoke()

        if (hasRootedWarning) {
            // Round-tripping the current time through the SQL date string keeps only what that
            // format holds; the non-null assertion throws if parsing fails.
            val sqlTime = DateHelper.convertDateToSQL(Date(currentTime.invoke()))

            inAppMessageModels += InAppMessageModel(
                Int.MIN_VALUE,
                false,
                false,
                false,
                "",
                DateHelper.parseSqlDate(sqlTime)!!,
                "",
                "",
                null,
                "torsano-message://rooted"
            )
        }

        // The chain is "critical" only alongside the warning, so an empty container never carries
        // it.
        val criticalChain = if (hasRootedWarning) "critical" else ""

        return InAppMessageContainer(
            false,
            criticalChain,
            inAppMessageModels
        )
    }
}

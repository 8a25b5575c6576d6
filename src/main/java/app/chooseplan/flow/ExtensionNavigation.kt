/*
 * Outcomes of a trial extension request, leading to a success, rejected or error screen.
 */
package app.chooseplan.flow

import java.util.Date

sealed interface ExtensionNavigation {
    /**
     * Success carries both the number of days added and the resulting end date.
     */
    data class NavigateToExtensionSuccessScreen(
        val extendedByDays: Int,
        val extendedUntilDate: Date
    ) : ExtensionNavigation
    data object NavigateToExtensionRejectedScreen : ExtensionNavigation
    data object NavigateToExtensionErrorScreen : ExtensionNavigation
}

/*
 * Supplies a PerformTeamPendingActionBus to composables through a composition local; a parent
 * provides the bus, and descendants read it.
 */
package app.chooseplan.flow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf

internal object PerformTeamPendingActionNavigatorProvider {

    /**
     * Defaults to null so that reading it without a provider can be detected.
     */
    private val LocalPerformTeamPendingActionNavigator = compositionLocalOf<PerformTeamPendingActionBus?> {
        null
    }

    @Composable
    fun current(): PerformTeamPendingActionBus {
        // Throws IllegalStateException when no ancestor has provided a bus.
        return checkNotNull(LocalPerformTeamPendingActionNavigator.current) {
            "No PerformTeamPendingActionNavigator has been provided"
        }
    }

    fun provides(bus: PerformTeamPendingActionBus): ProvidedValue<PerformTeamPendingActionBus?> {
        return LocalPerformTeamPendingActionNavigator.provides(bus)
    }
}

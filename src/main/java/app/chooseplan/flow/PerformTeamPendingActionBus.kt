/*
 * Holds the route back stack for the team pending-action flow as Compose snapshot state, so
 * composables reading currentRoutes recompose when routes change. Pushes and trims are launched on
 * the supplied coroutine scope rather than applied at once.
 */
package app.chooseplan.flow

import androidx.compose.runtime.mutableStateListOf
import com.server.auditor.ssh.client.ui.chooseplan.data.PerformTeamPendingActionRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PerformTeamPendingActionBus(
    startRoute: PerformTeamPendingActionRoute,
    private val coroutineScope: CoroutineScope
) {
    /**
     * The stack always starts with the start route, which trimToRoot never removes.
     */
    private val routes = mutableStateListOf<PerformTeamPendingActionRoute>(startRoute)
    /**
     * This is the same list object, not a copy, so readers see every later add and remove.
     */
    val currentRoutes = routes

    fun pushRoute(route: PerformTeamPendingActionRoute) {
        coroutineScope.launch {
            routes.add(route)
        }
    }

    fun trimToRoot() {
        coroutineScope.launch {
            // Removes every route above the start route. For example, a stack of three routes
            // becomes one, and a stack holding only the start route is left unchanged.
            while (routes.size > 1) {
                routes.removeLast()
            }
        }
    }
}

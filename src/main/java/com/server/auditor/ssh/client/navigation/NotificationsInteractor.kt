/*
 * The in-app notifications (the bell): refreshNotifications asks for them anew; the count of
 * refresh requests is what the bell collects.
 */
package com.server.auditor.ssh.client.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NotificationsInteractor {
    private val refreshes = MutableStateFlow(0)
    val refreshRequests: StateFlow<Int> = refreshes

    fun refreshNotifications() {
        refreshes.value++
    }
}

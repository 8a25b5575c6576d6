/*
 * Records whether notification permission was requested and shows or hides the view's skip button
 * with that same value.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.session.service.notification.NotificationPermissionHelper

class ApplyPermissionCoroutine(
    private val enabled: Boolean,
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        // Here the value is stored as given, not inverted as with the prompt flag.
        NotificationPermissionHelper.setPermissionRequested(enabled)
        (presenter.viewState as SnackbarAuthView).setSkipButtonVisible(enabled)
    }
}

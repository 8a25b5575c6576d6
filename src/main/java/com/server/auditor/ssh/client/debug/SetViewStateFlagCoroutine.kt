/*
 * Stores the notification prompt as shown when disabled and not shown when enabled, then applies
 * the value to the password visibility.
 */
package com.server.auditor.ssh.client.debug

import app.notification.NotificationPromptManager

class SetViewStateFlagCoroutine(
    private val enabled: Boolean,
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        // The view state must be a SnackbarAuthView, or the cast throws.
        NotificationPromptManager.setPromptShown(!enabled)
        (presenter.viewState as SnackbarAuthView).setPasswordVisible(enabled)
    }
}

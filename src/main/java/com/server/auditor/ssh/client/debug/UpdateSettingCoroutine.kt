/*
 * Keeps the settings store's enabled flag and the view's cancel button in step.
 */
package com.server.auditor.ssh.client.debug

class UpdateSettingCoroutine(
    private val enabled: Boolean,
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        // No-op when the store already holds the value, so the button is left untouched too.
        if (enabled == presenter.settingsStore.isEnabled) return
        presenter.settingsStore.isEnabled = enabled
        (presenter.viewState as SnackbarAuthView).setCancelButtonEnabled(enabled)
    }
}

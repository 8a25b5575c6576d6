/*
 * Sets the presenter's debug flags to the requested on or off value.
 */
package com.server.auditor.ssh.client.debug

class ToggleStateCoroutine(
    private val enabled: Boolean,
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        // Flags that already match return early, so enable or disable runs only on an actual
        // change.
        if (enabled == presenter.debugFlags.isEnabled()) return
        if (enabled) {
            presenter.debugFlags.enable()
        } else {
            presenter.debugFlags.disable()
        }
    }
}

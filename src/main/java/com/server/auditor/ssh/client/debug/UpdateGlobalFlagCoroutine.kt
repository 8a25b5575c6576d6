/*
 * Passes the given value to DebugPanelPresenter.setGlobalFlag each time it is invoked.
 */
package com.server.auditor.ssh.client.debug

class UpdateGlobalFlagCoroutine(
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        DebugPanelPresenter.setGlobalFlag(enabled)
    }
}

/*
 * Persists the was_data_shared flag through the presenter's insensitive key-value repository.
 */
package com.server.auditor.ssh.client.debug

class PersistDataSharedCoroutine(
    private val enabled: Boolean,
    private val presenter: DebugPanelPresenter
) {
    suspend operator fun invoke() {
        // True is always written; false is written only when the key exists, so an absent key
        // stays absent rather than becoming false.
        if (enabled || presenter.insensitiveKeyValueRepository.contains("was_data_shared")) {
            presenter.insensitiveKeyValueRepository.edit()
                .putBoolean("was_data_shared", enabled)
                .apply()
        }
    }
}

/*
 * Records the app's analytics events and user properties in memory, in the order they happen;
 * nothing is sent anywhere.
 */
package com.server.auditor.ssh.client.utils.analytics

class AvoAnalytics private constructor() {

    /** One tracked event: its name and its properties. */
    data class Event(val name: String, val properties: Map<String, Any?> = emptyMap())

    private val recorded = mutableListOf<Event>()
    private val userProperties = mutableMapOf<String, Any?>()

    val events: List<Event> get() = synchronized(recorded) { recorded.toList() }

    fun userProperty(name: String): Any? = synchronized(userProperties) { userProperties[name] }

    private fun track(name: String, vararg properties: Pair<String, Any?>) {
        synchronized(recorded) { recorded += Event(name, mapOf(*properties)) }
    }

    private fun setProperty(name: String, value: Any?) {
        synchronized(userProperties) { if (value == null) userProperties.remove(name) else userProperties[name] = value }
    }

    fun trackFirstEvent() = track("First Event")
    fun trackSecondEvent() = track("Second Event")
    fun trackStart() = track("Start")
    fun trackSimpleEvent() = track("Simple Event")
    fun trackCount(count: Int) = track("Count", "count" to count)
    fun trackWithComment(code: Int, comment: String) = track("With Comment", "code" to code, "comment" to comment)
    fun trackIndex(index: Int) = track("Index", "index" to index)
    fun trackEncryptionMigrationWizardStep(step: Avo.EncryptionMigrationWizardStep) =
        track("Encryption Migration Wizard Step", "step" to step)
    fun trackAutoMigration(auto: Avo.Auto) = track("Auto Migration", "auto" to auto)
    fun trackLanvaVanPassed(isNewUser: Boolean) = track("Welcome Flow Passed", "is_new_user" to isNewUser)
    fun trackSyncFailed(code: Int, reason: String) = track("Sync Failed", "code" to code, "reason" to reason)
    fun trackBulkAccountReady() = track("Bulk Account Ready")
    fun trackUpdateDetails() = track("Update Details")
    fun trackDoItLater() = track("Do It Later")
    fun trackSessionClosed(origin: Int, sessionId: Any?, sessionLogSize: Any?) =
        track("Session Closed", "origin" to origin, "session_id" to sessionId, "session_log_size" to sessionLogSize)
    fun reportTerminalColorSchemeChanged(from: String?, to: String?) =
        track("Terminal Color Scheme Changed", "from" to from, "to" to to)
    fun reportNewVaultSource(source: Avo.NewVaultSource) = track("New Vault Source", "source" to source)

    fun setUserIdUserProperty(userId: String) = setProperty("user_id", userId)
    fun setEnterpriseIdUserProperty(enterpriseId: Any) = setProperty("enterprise_id", enterpriseId)
    fun clearEnterpriseIdUserProperty() = setProperty("enterprise_id", null)
    fun setTeamIdUserProperty(teamId: Int) = setProperty("team_id", teamId)

    companion object {
        private val shared by lazy { AvoAnalytics() }

        @JvmStatic
        fun getInstance(): AvoAnalytics = shared
    }

    // The terminal screen's vault filter and the team vault and backup flows it opens.
    fun reportVaultsFilterApplied(shownVaults: Int) = track("Vaults Filter Applied", "shown_vaults" to shownVaults)
    fun reportTeamVaultSetupStarted(from: Avo.OpenedFrom, flowId: String) =
        track("Team Vault Setup Started", "opened_from" to from, "flow_id" to flowId)
    fun reportBackupAndSyncPromoShown(from: Avo.From, isAfterTrial: Boolean) =
        track("Backup And Sync Promo Shown", "from" to from, "after_trial" to isAfterTrial)
    fun reportBackupAndSyncFlowStarted() = track("Backup And Sync Flow Started")
}

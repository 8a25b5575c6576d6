/*
 * A vault's session-log setting: whether logs of its sessions are kept.
 */
package app.sessionlogs.model

class LogSettingsUpdate(val vaultId: Long, private val logEnabled: Boolean) {
    fun isLogEnabled(): Boolean = logEnabled
}

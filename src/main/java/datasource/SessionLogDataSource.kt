/*
 * Reads, from the store the session-log settings live in, whether the team's encryption key is
 * missing on this device.
 */
package datasource

import app.helpers.SessionLogRepository

class SessionLogDataSource(private val repository: SessionLogRepository) {
    fun isEncryptionKeyMissing(): Boolean = repository.isEncryptionKeyMissing()
}

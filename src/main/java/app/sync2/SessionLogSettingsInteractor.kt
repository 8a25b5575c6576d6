/*
 * The session-log settings the vault sync applies, over the session-log repository.
 */
package app.sync2

import app.helpers.SessionLogRepository

class SessionLogSettingsInteractor(private val sessionLogRepository: SessionLogRepository)

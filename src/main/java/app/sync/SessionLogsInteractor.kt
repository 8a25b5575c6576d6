/*
 * The stored session logs, over the session-log repository.
 */
package app.sync

import app.helpers.SessionLogRepository

class SessionLogsInteractor(private val sessionLogRepository: SessionLogRepository)

/*
 * Whether session logging is on, read from the session-log repository.
 */
package app.sync2

import app.helpers.SessionLogRepository

class SessionLogStatusInteractor(private val sessionLogRepository: SessionLogRepository)

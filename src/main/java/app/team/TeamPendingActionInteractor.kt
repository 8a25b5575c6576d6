/*
 * The team's pending action, kept beside the session-log settings.
 */
package app.team

import app.helpers.SessionLogRepository

class TeamPendingActionInteractor(private val sessionLogRepository: SessionLogRepository)

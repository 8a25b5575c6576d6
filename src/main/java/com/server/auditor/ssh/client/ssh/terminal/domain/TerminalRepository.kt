/*
 * The terminal's session-log state, over the session-log repository.
 */
package com.server.auditor.ssh.client.ssh.terminal.domain

import app.helpers.SessionLogRepository

class TerminalRepository(private val sessionLogRepository: SessionLogRepository)

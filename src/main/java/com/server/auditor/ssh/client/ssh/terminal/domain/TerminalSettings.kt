/*
 * The terminal's settings, kept in the insensitive key-value store; reads and writes run on the given dispatcher.
 */
package com.server.auditor.ssh.client.ssh.terminal.domain

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher

class TerminalSettings(
    private val keyValueRepository: KeyValueRepository,
    private val dispatcher: CoroutineDispatcher
)

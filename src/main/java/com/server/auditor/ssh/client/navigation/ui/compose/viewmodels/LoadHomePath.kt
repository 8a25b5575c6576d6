/*
 * Suspends until the session's home path flow emits a non-empty value, then returns that first
 * value.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession
import kotlinx.coroutines.flow.first

internal suspend fun loadHomePath(session: FileSystemSession): String? {
    return session.homePath.first { it.isNotEmpty() }
}

/*
 * Records connection history from optional session-log metadata: the log filename and
 * Base64-encoded secret key go to createHistoryRecordUseCase.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.util.Base64
import com.server.auditor.ssh.client.models.ActiveConnection

internal suspend fun TerminalSessionHelper.createHistoryRecordSuspend(
    sessionLogMetadata: TerminalSessionHelper.SessionLogFileMetadata?,
    activeConnection: ActiveConnection
) {
    // If the metadata or its key is null, a null key is passed on, and null metadata also gives a
    // null filename.
    val encodedSecretKey = sessionLogMetadata?.sessionLogSecretKey?.let {
        Base64.encodeToString(it, Base64.DEFAULT)
    }

    createHistoryRecordUseCase.execute(
        activeConnection,
        sessionLogMetadata?.sessionLogFilename,
        encodedSecretKey
    )
}

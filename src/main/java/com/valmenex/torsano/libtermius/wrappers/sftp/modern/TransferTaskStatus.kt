/*
 * Where a transfer task stands: waiting, moving bytes (done and total, total 0 when unknown),
 * finished, stopped at an existing target until a resolution is chosen, or failed with a reason.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.modern

sealed class TransferTaskStatus {
    object Pending : TransferTaskStatus()

    data class InProgress(val transferredBytes: Long, val totalBytes: Long) : TransferTaskStatus()

    object Completed : TransferTaskStatus()

    data class Conflict(val existingPath: String) : TransferTaskStatus()

    data class Failed(val reason: String) : TransferTaskStatus()
}

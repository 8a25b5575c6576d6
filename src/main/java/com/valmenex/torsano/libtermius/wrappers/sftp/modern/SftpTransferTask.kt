/*
 * One queued transfer: a file or folder uploaded from a content URI into a session, copied from
 * one session to another, or downloaded from a session into a local document (a folder the file
 * or folder is written into). Paths are remote paths, but an upload's source is the URI string.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.modern

import storage.StorageDocument

/**
 * Tasks are immutable values. Changing one means replacing it with the copy that withStatus
 * returns.
 */
sealed class SftpTransferTask {
    abstract val id: Long
    /**
     * For uploads this is a content or tree URI string. For downloads, its last segment becomes
     * the local name.
     */
    abstract val sourcePath: String
    /**
     * For Download and DownloadFolder the processor ignores this and writes into document instead.
     */
    abstract val targetPath: String
    abstract val status: TransferTaskStatus
    /**
     * Defaults to None, so a new task stops at an existing target with Conflict until it is
     * re-queued with a resolution.
     */
    abstract val conflictResolve: ConflictResolve

    /**
     * Each subclass implements this with its data-class copy, changing only the status.
     */
    abstract fun withStatus(status: TransferTaskStatus): SftpTransferTask

    /**
     * Upload has no size field: the processor takes the progress total from the source document's
     * length.
     */
    data class Upload(
        override val id: Long,
        override val sourcePath: String,
        override val targetPath: String,
        val sessionId: Int,
        override val status: TransferTaskStatus = TransferTaskStatus.Pending,
        override val conflictResolve: ConflictResolve = ConflictResolve.None,
    ) : SftpTransferTask() {
        override fun withStatus(status: TransferTaskStatus) = copy(status = status)
    }

    data class UploadFolder(
        override val id: Long,
        override val sourcePath: String,
        override val targetPath: String,
        val sessionId: Int,
        override val status: TransferTaskStatus = TransferTaskStatus.Pending,
        override val conflictResolve: ConflictResolve = ConflictResolve.None,
    ) : SftpTransferTask() {
        override fun withStatus(status: TransferTaskStatus) = copy(status = status)
    }

    /**
     * sizeBytes is used only as the progress total. The copy itself reads until the stream ends.
     */
    data class Transfer(
        override val id: Long,
        override val sourcePath: String,
        override val targetPath: String,
        val sourceSessionId: Int,
        val destSessionId: Int,
        val sizeBytes: Long,
        override val status: TransferTaskStatus = TransferTaskStatus.Pending,
        override val conflictResolve: ConflictResolve = ConflictResolve.None,
    ) : SftpTransferTask() {
        override fun withStatus(status: TransferTaskStatus) = copy(status = status)
    }

    data class TransferFolder(
        override val id: Long,
        override val sourcePath: String,
        override val targetPath: String,
        val sourceSessionId: Int,
        val destSessionId: Int,
        override val status: TransferTaskStatus = TransferTaskStatus.Pending,
        override val conflictResolve: ConflictResolve = ConflictResolve.None,
    ) : SftpTransferTask() {
        override fun withStatus(status: TransferTaskStatus) = copy(status = status)
    }

    /**
     * document is the local folder the file is written into, not the file itself.
     */
    data class Download(
        override val id: Long,
        override val sourcePath: String,
        override val targetPath: String,
        val sessionId: Int,
        val document: StorageDocument,
        val sizeBytes: Long,
        override val status: TransferTaskStatus = TransferTaskStatus.Pending,
        override val conflictResolve: ConflictResolve = ConflictResolve.None,
    ) : SftpTransferTask() {
        override fun withStatus(status: TransferTaskStatus) = copy(status = status)
    }

    /**
     * An existing subfolder of the same name in document is reused rather than replaced.
     */
    data class DownloadFolder(
        override val id: Long,
        override val sourcePath: String,
        override val targetPath: String,
        val sessionId: Int,
        val document: StorageDocument,
        override val status: TransferTaskStatus = TransferTaskStatus.Pending,
        override val conflictResolve: ConflictResolve = ConflictResolve.None,
    ) : SftpTransferTask() {
        override fun withStatus(status: TransferTaskStatus) = copy(status = status)
    }
}

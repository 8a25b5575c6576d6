/*
 * What a transfer does when its target already exists: None stops at the conflict and asks,
 * Replace writes over it (folders merge), KeepBoth writes beside it under a numbered name, Skip
 * leaves it and ends the task. Cancel is the conflict dialog's dismiss; a task carrying it is
 * skipped.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.modern

enum class ConflictResolve {
    None,
    Replace,
    KeepBoth,
    Skip,
    Cancel,
}

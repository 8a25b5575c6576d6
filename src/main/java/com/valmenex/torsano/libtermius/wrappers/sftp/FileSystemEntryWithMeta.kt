/*
 * A listed entry together with how the file browser shows it: selected, marked for a pending copy,
 * and an optional caption (owner, link target) under its name.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp

import filesystem.FileSystemEntry

data class FileSystemEntryWithMeta(
    val entry: FileSystemEntry,
    val isSelected: Boolean = false,
    val isMarkedForCopy: Boolean = false,
    val caption: String? = null,
)

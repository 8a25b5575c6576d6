/*
 * One entry of a listed folder, local or remote: its name, permission text, size in bytes, whether
 * it is a folder, its modification time in seconds and whether it is a symbolic link.
 */
package filesystem

data class FileSystemEntry @JvmOverloads constructor(
    val fileName: String,
    val permissions: String,
    val size: Long,
    val isDirectory: Boolean,
    val modifiedTime: Int,
    val isLink: Boolean = false,
)

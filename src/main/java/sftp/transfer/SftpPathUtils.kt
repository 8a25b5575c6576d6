/*
 * Helpers for building and splitting slash-separated remote paths.
 */
package sftp.transfer

internal fun String.joinPath(itemName: String): String {
    val normalizedPath = if (this == "/" || this.endsWith('/')) {
        this
    } else {
        "$this/"
    }
    return normalizedPath + itemName
}

// Returns the parent path, or "/" when there is none
internal fun String.parentDirectoryName(): String {
    // "/a/b/" trims to "/a/b" and yields "/a"; "/a" leaves an empty prefix, so the result is "/".
    val normalized = this.trimEnd('/')
    val lastSegment = normalized.substringBeforeLast('/')
    return lastSegment.ifEmpty { "/" }
}

/*
 * Models a classified link as a sealed set of three cases, each keeping the original URL; file
 * links also carry the host and path parsed from it.
 */
package link

sealed interface Link {
    val url: String

    /** Link to a file, with the host and path taken from the URL. */
    data class File(
        override val url: String,
        val host: String,
        val path: String,
    ) : Link

    /** Link with a scheme that may be opened. */
    data class Open(
        override val url: String,
        val scheme: String,
    ) : Link

    /** Link that may only be copied. */
    data class CopyOnly(
        override val url: String,
        val scheme: String,
    ) : Link
}

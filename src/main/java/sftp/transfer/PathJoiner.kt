/*
 * Prefixes a directory to the receiver name, avoiding a doubled slash at root.
 */
package sftp.transfer

fun String.join(path: String): String {
    return if (path == "/") {
        path + this
    } else {
        "$path/$this"
    }
}

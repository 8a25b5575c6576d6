/*
 * A local file or folder reached through Android's storage access framework (a content URI from
 * a picker, a tree URI of a chosen folder) or a file URI: its name, size and children, streams to
 * read and write it, and new files and folders inside it. DocumentFile does the work.
 */
package storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.InputStream
import java.io.OutputStream

class StorageDocument private constructor(private val file: DocumentFile) {
    val uri: Uri get() = file.uri
    val name: String? get() = file.name
    val isDirectory: Boolean get() = file.isDirectory
    val length: Long get() = file.length()

    fun listFiles(): List<StorageDocument> = file.listFiles().map(::StorageDocument)

    fun findFile(name: String): StorageDocument? = file.findFile(name)?.let(::StorageDocument)

    // A plain folder gets the file as named; DocumentFile would add an extension for the type
    fun createFile(name: String): StorageDocument? = if (uri.scheme == "file") {
        File(uri.path, name).takeIf { it.createNewFile() }?.let { StorageDocument(DocumentFile.fromFile(it)) }
    } else {
        file.createFile("application/octet-stream", name)?.let(::StorageDocument)
    }

    fun createDirectory(name: String): StorageDocument? = file.createDirectory(name)?.let(::StorageDocument)

    fun openInputStream(context: Context): InputStream? = context.contentResolver.openInputStream(uri)

    // "wt" truncates what an existing document held
    fun openOutputStream(context: Context): OutputStream? = context.contentResolver.openOutputStream(uri, "wt")

    companion object {
        fun fromUri(context: Context, uri: Uri): StorageDocument? {
            val file = when {
                uri.scheme == "file" -> DocumentFile.fromFile(File(uri.path ?: return null))
                DocumentsContract.isTreeUri(uri) -> DocumentFile.fromTreeUri(context, uri)
                else -> DocumentFile.fromSingleUri(context, uri)
            }
            return file?.takeIf { it.exists() }?.let(::StorageDocument)
        }
    }
}

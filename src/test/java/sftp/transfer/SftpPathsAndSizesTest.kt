/*
 * The remote path helpers (an empty parent joins like the root), readable byte sizes, and the
 * SFTP browser's placeholder rows.
 */
package sftp.transfer

import app.files.FileSystemPlaceholders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * Exercises the String path extensions, the byte size formatter and the placeholder row source as
 * plain functions, with no Android runtime.
 */
class SftpPathsAndSizesTest {
    @Test
    fun pathsJoinAndSplit() {
        // A slash is added only when the base lacks one, so both bases give "/var/tmp".
        assertEquals("/var/tmp", "/var".joinPath("tmp"))
        assertEquals("/var/tmp", "/var/".joinPath("tmp"))
        assertEquals("/x", "".joinPath("x"))
        // join is a separate extension from joinPath, and with an empty part it still yields a
        // rooted path.
        assertEquals("/x", "x".join(""))
        assertEquals("/a", "/a/b/".parentDirectoryName())
        // The parent of a top-level entry is the root "/".
        assertEquals("/", "/a".parentDirectoryName())
    }

    @Test
    fun byteSizesInBothUnits() {
        // A second argument of true gives decimal units of 1000 (1500 is 1.5 kB), and false gives
        // binary units of 1024 (1536 is 1.5 KiB). A count of one is singular.
        assertEquals("1 byte", formatBytes(1, true))
        assertEquals("999 bytes", formatBytes(999, true))
        assertEquals("1.5 kB", formatBytes(1500, true))
        assertEquals("1.5 KiB", formatBytes(1536, false))
        assertEquals("2.0 MiB", formatBytes(2L * 1024 * 1024, false))
    }

    @Test
    fun sixPlaceholderRowsFirstAsFolder() {
        val rows = FileSystemPlaceholders.getPlaceholderEntries()
        // The same instance comes back on every call, so the rows are built only once.
        assertSame(rows, FileSystemPlaceholders.getPlaceholderEntries())
        assertEquals(listOf(true, false, false, false, false, false), rows.map { (it as com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemEntryWithMeta).entry.isDirectory })
    }
}

/*
 * Feeds a transport session's output into its emulator: raw bytes as they come, or decoded chars
 * re-encoded as UTF-8. Counts the bytes parsed and copies them to the session log when one is set.
 */
package parsing

import app.terminal2.TerminalSession
import com.valmenex.torsano.libtermius.SessionLogWriter
import java.util.concurrent.atomic.AtomicLong

class StreamParser(private val emulator: TerminalSession) {
    private val parsed = AtomicLong()

    @Volatile
    private var logWriter: SessionLogWriter? = null

    fun setSessionLogWriter(writer: SessionLogWriter?) {
        logWriter = writer
    }

    val parsedByteCount: Long get() = parsed.get()

    fun parseBytes(data: ByteArray, length: Int) {
        if (length <= 0) return
        emulator.writeInput(data, length)
        parsed.addAndGet(length.toLong())
        logWriter?.write(data, length)
    }

    fun parseChars(text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        parseBytes(bytes, bytes.size)
    }
}

/*
 * The transport session: transport output reaches the emulator through the parser thread, typed
 * keys and text reach the transport (D3), and the keyboard input paths: IME edits with the
 * backspaces they imply, inside and outside batch edits (D4); a fault in the parser's hooks is
 * reported.
 */
package terminal

import android.view.KeyEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.logging.ErrorLogger
import com.valmenex.terminal.transport.common.base.TerminalTransport
import handlers.InputHandler
import handlers.ScreenSource
import listeners.TransportListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transport.OsType
import transport.TerminalSessionType
import transport.TransportType
import java.io.OutputStream
import java.util.function.Consumer

@RunWith(RobolectricTestRunner::class)
class TransportSessionTest {

    /** A loopback transport: what the session sends is kept, output is pushed by the test. */
    class LoopTransport(private val history: List<String> = emptyList()) : TerminalTransport {
        /**
         * The stream the session hands over through setOutputStream; the test writes into it to
         * play the part of output arriving from the connection.
         */
        var out: OutputStream? = null
        /**
         * Set when the session registers itself; isConnected below is true only once a listener is
         * present.
         */
        var listener: TransportListener? = null
        /**
         * Both write and writeUserInput append here, so the assertions see everything the session
         * sent in order, whichever path it used.
         */
        val sent = StringBuilder()
        /**
         * Records the rows and columns of the last resize; the width and height arguments are
         * dropped.
         */
        var size = intArrayOf(0, 0)
        override fun write(data: ByteArray) { sent.append(String(data)) }
        override fun writeUserInput(data: ByteArray) { sent.append(String(data)) }
        override fun setOutputStream(outputStream: OutputStream) { out = outputStream }
        override fun setRenderingSuspender(renderingSuspender: Consumer<Boolean>) {}
        override fun setOnTransportStateChangedListener(listener: TransportListener) { this.listener = listener }
        override fun resize(rows: Int, columns: Int, width: Int, height: Int) { size = intArrayOf(rows, columns) }
        override fun isConnected() = listener != null
        override fun getWidth() = 0
        override fun getHeight() = 0
        override fun getHistoryCommands(): List<String> = history
        override fun getShellType() = "bash"
        override fun getTerminalSessionType() = TerminalSessionType.Regular
        override fun getTransportType() = TransportType.SSH
        override fun getOSType() = OsType.Linux
    }

    /**
     * Polls every 10 ms for up to five seconds, then checks once more, so a condition still false
     * at the deadline fails the test instead of returning quietly.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(check())
    }

    @Test
    fun transportBytesReachTheScreenAndKeysReachTheTransport() {
        val transport = LoopTransport()
        // A session of 5 rows by 20 columns; the later `!!` uses show that building it already
        // hands the transport its listener and output stream.
        val session = TerminalSession(5, 20, 0, 0, transport, null)
        // The assertion after this shows that connecting resizes the transport to the session's 5
        // by 20.
        transport.listener!!.onConnected()
        assertEquals(listOf(5, 20), transport.size.toList())
        // In UTF-8, "héllo " is 7 bytes, ESC[1m is 4 and "wörld" is 6, so 17 bytes go in. The
        // screen shows 11 characters because the bold sequence is not printed.
        transport.out!!.write("héllo \u001b[1mwörld".toByteArray())
        transport.out!!.flush()
        // Parsing happens on the parser thread, so the screen can only be polled. bytesParsed
        // counts bytes, not the 15 characters sent.
        waitFor { session.terminalEmulator.screenText.startsWith("héllo wörld") }
        assertEquals(17L, session.bytesParsed)

        session.sendText("ls ä")
        session.sendKey(input.TerminalKey.Key_UpArrow)
        session.sendCharWithModifiers('c', true, false, false)
        session.sendCharWithModifiers('a', false, true, true)
        // "ls ä" goes out unchanged and the up arrow becomes ESC[A. With the first flag set, 'c'
        // becomes 0x03; with the other two flags set, 'a' becomes ESC followed by 'A'.
        assertEquals("ls ä\u001b[A\u0003\u001bA", transport.sent.toString())
        // A transport closes its output when the connection ends, which ends the parser's read.
        transport.out!!.close()
        // After the disconnect callback the session reports itself not connected.
        transport.listener!!.onDisconnected()
        assertTrue(!session.isConnected)
    }

    @Test
    fun imeEditsBecomeTextAndBackspaces() {
        val view = View(ApplicationProvider.getApplicationContext())
        val typed = StringBuilder()
        var backspaces = 0
        // Committed text is appended to typed, and backspace counts are added up; the fourth
        // argument always answers false.
        val ic = TerminalInputConnection(view, { typed.append(it) }, { backspaces += it }, { false }, null)
        ic.commitText("ab", 1)
        // Four backspaces are reported although only two characters were committed, so the count
        // is passed through and not capped by what was typed.
        ic.deleteSurroundingText(4, 0)
        assertEquals("ab", typed.toString())
        assertEquals(4, backspaces)
        // Inside a batch edit, a committed line and a key event send the buffer before it is reset.
        ic.beginBatchEdit(); ic.commitText("ls\n", 1); ic.endBatchEdit()
        ic.beginBatchEdit(); ic.commitText("a", 1)
        ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB)); ic.endBatchEdit()
        // Expected: "ab", then "ls\n" sent at the newline, then "a" sent before the Tab key event.
        // Tab itself reaches only the key path, not typed.
        assertEquals("abls\na", typed.toString())
    }

    @Test
    fun aFaultInTheChunkHooksIsReported() {
        val transport = LoopTransport()
        val session = TerminalSession(5, 20, 0, 0, transport, null)
        // Only onOutputProcessed does anything, and it throws; the other members do nothing.
        session.setInputHandler(object : InputHandler {
            override fun onOutputProcessed() { throw NullPointerException("hook") }
            override fun onCharInput(ch: Char, cursorIndex: Int) = false
            override fun onCharsInput(chars: CharArray, cursorIndex: Int) {}
            override fun onRawInput() {}
            override fun setOsType(osType: OsType) {}
            override fun setScreenSource(source: ScreenSource) {}
        })
        transport.listener!!.onConnected()
        // A single byte is enough to get the parser to run its hooks.
        transport.out!!.write("x".toByteArray()); transport.out!!.flush()
        // Passes only if a report carrying the hook's message "hook" shows up within five seconds.
        waitFor { ErrorLogger.recentReports().any { it.message == "hook" } }
    }
}

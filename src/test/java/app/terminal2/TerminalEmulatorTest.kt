/*
 * The emulator session over the native stand-in: bytes written change the screen text, title,
 * working directory and program status (D1), and the rules those rest on: wrapping and wide
 * characters, erase/insert, colours, scroll regions and scrollback, the alternate screen, replies,
 * selection, key/mouse/paste encoding, and a disposed emulator.
 */
package app.terminal2

import com.torsano.terminal.emulator.TerminalEmulator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalEmulatorTest {
    private val replies = StringBuilder()
    private val session = TerminalSession(4, 10).apply { setPtyWriter { replies.append(String(it)) } }

    private fun feed(text: String) = text.toByteArray().let { session.writeInput(it, it.size) }

    private fun row(r: Int) = session.screenText.substring(r * 10, r * 10 + 10).trimEnd()

    @Test
    fun bytesChangeScreenTitlePwdAndProgramStatus() {
        var title = ""
        var pwd = ""
        var status: TerminalEmulator.ProgramStatus? = null
        session.setTitleListener { title = it }
        session.setPwdListener { pwd = it }
        session.setProgramStatusListener { status = it }
        feed("hello\r\nworld\u001b]2;vim\u0007\u001b]7;file://host/tmp/a%20b\u001b\\\u001b]9;4;1;40;job;app;Build;half\u0007")
        assertEquals("hello", row(0))
        assertEquals("world", row(1))
        assertEquals("vim", title)
        assertEquals("/tmp/a b", pwd)
        assertEquals(1, status!!.state)
        assertEquals(40, status!!.progress)
        assertEquals("Build", status!!.title)
    }

    @Test
    fun cursorEraseInsertAndWideCharacters() {
        feed("abcdefghijKL\u001b[1;3H\u001b[2@\u001b[1;9H\u001b[K\r\n")
        assertEquals("abXXcdef".replace("XX", "  "), row(0))
        assertEquals("KL", row(1))
        feed("\u001b[3;1H中a\tb\bc")
        assertEquals("中 a     c", row(2))
    }

    @Test
    fun coloursAndAttributesReachTheSnapshot() {
        val snap = TerminalEmulator.Snapshot(40)
        val emulator = TerminalEmulator(10, 4, "t", session)
        emulator.write("\u001b[1;31;48;2;1;2;3mX\u001b[4:3mY".toByteArray())
        assertTrue(emulator.snapshot(snap))
        assertEquals(TerminalEmulator.COLOR_PALETTE, TerminalEmulator.colorTag(snap.foreground[0]))
        assertEquals(1, TerminalEmulator.colorValue(snap.foreground[0]))
        assertEquals(0x010203, TerminalEmulator.colorValue(snap.background[0]))
        assertTrue(snap.flags[0] and TerminalEmulator.FLAG_BOLD != 0)
        assertEquals(TerminalEmulator.UNDERLINE_CURLY, TerminalEmulator.underlineStyle(snap.flags[1]))
        emulator.dispose()
    }

    @Test
    fun scrollRegionScrollbackAndAlternateScreen() {
        feed("1\r\n2\r\n3\r\n4\r\n5\r\n6")
        assertEquals(2, session.scrollbackSize)
        session.scrollByLines(-1)
        assertFalse(session.isAtBottom)
        assertEquals("2", row(0))
        session.scrollToBottom()
        feed("\u001b[2;3r\u001b[3;1H\nX\u001b[r")
        assertEquals("3", row(0))
        assertEquals("5", row(1))
        assertEquals("X", row(2))
        feed("\u001b[?1049halt")
        assertTrue(session.isAlternateScreen)
        assertEquals("alt", row(0))
        feed("\u001b[?1049l")
        assertEquals("3", row(0))
    }

    @Test
    fun repliesModesAndEncoders() {
        feed("ab\u001b[6n\u001b[c")
        assertEquals("\u001b[1;3R\u001b[?62;22c", replies.toString())
        assertEquals("\u001b[A", String(session.encodeKey(19, 1, 0, false)))
        feed("\u001b[?1h\u001b[?1000;1006h\u001b[?2004h")
        assertTrue(session.isApplicationCursorKeys)
        assertEquals("\u001bOA", String(session.encodeKey(19, 1, 0, false)))
        assertEquals("\u001b[1;5A", String(session.encodeKey(19, 1, 0x1000, false)))
        assertNull(session.encodeKey(19, 0, 0, false))
        assertEquals(0, session.mouseTrackingMode)
        assertEquals("\u001b[<64;1;1M", String(session.encodeMouse(0, 4, 0, 0f, 0f)))
        assertEquals("\u001b[200~a\rb\u001b[201~", String(session.paste("a\r\nb", true)))
    }

    @Test
    fun selectionWordAndText() {
        feed("foo bar.b\r\nnext")
        val range = session.selectWordAt(5, 0)!!
        assertArrayEquals(intArrayOf(4, 0, 8, 0), range)
        assertEquals("bar.b", session.selectionText)
        assertTrue(session.selectRange(8, 1, 4, 0))
        assertArrayEquals(intArrayOf(4, 0, 8, 1), session.selectionRange)
        assertEquals("bar.b\nnext", session.selectionText)
        assertFalse(session.selectRange(-1, 0, 2, 0))
        assertNull(session.selectionRange)
    }

    @Test
    fun disposedEmulatorReturnsEmptyResults() {
        val emulator = TerminalEmulator(10, 4, "t", session)
        emulator.dispose()
        emulator.write("x".toByteArray())
        assertTrue(emulator.isDisposed())
        assertEquals("", emulator.formatPlainText())
        assertNull(emulator.encodeKey(1, 19, 0, false))
        assertEquals(0, emulator.paste("x".toByteArray(), false).size)
        assertFalse(emulator.resize(0, 4, 1, 1))
    }
}

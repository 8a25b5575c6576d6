/*
 * Rendering (D2): a terminal view under Robolectric draws what a byte stream printed, through the
 * session's renderer; right-to-left rows get bidi runs; focus reports follow mode 1004.
 */
package app.terminal2

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import com.valmenex.terminal.view.TerminalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import terminal.TransportSessionTest

/**
 * Each test builds its own session: the first uses terminal.TerminalSession over a LoopTransport,
 * while the unqualified TerminalSession in the later tests resolves to this package's own class.
 */
@RunWith(RobolectricTestRunner::class)
class TerminalRenderTest {

    @Test
    fun viewDrawsWhatTheStreamPrinted() {
        val transport = TransportSessionTest.LoopTransport()
        val session = terminal.TerminalSession(24, 80, 0, 0, transport, "UTF-8")
        val view = TerminalView(ApplicationProvider.getApplicationContext())
        view.attachSession(session)
        // Laying the view out resizes the emulator from the 24 rows it was created with to as many
        // whole cells as fit in 300 pixels; a cellHeight of 20, for instance, would give 15 rows.
        view.layout(0, 0, 400, 300)
        val emulator = session.terminalEmulator
        assertEquals(300 / view.metrics.cellHeight, emulator.rows)
        // SGR 41 paints the background red and SGR 0 resets it; neither adds text, so the screen
        // holds two spaces, a space and "ok", five characters in all.
        val bytes = "\u001b[41m  \u001b[0m ok".toByteArray()
        emulator.writeInput(bytes, bytes.size)
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        assertTrue(emulator.screenText.startsWith("   ok"))
    }

    @Test
    fun rightToLeftRowsGetBidiRuns() {
        val session = TerminalSession(3, 10)
        // Row 0 is plain left-to-right text, and CR LF puts the Hebrew word at column 0 of row 1,
        // so only row 1 has right-to-left content.
        val bytes = "abc\r\nשלום".toByteArray()
        session.writeInput(bytes, bytes.size)
        // The runs are read after a draw, so this test expects drawing to have filled them.
        session.draw(Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)), 100, 60)
        val runs = session.bidiRuns
        assertNull(runs[0])
        assertNotNull(runs[1])
        assertTrue(runs[1]!!.isRtlAt(0))
    }

    @Test
    fun focusReportsFollowMode1004() {
        val sent = StringBuilder()
        val session = TerminalSession(3, 10)
        session.setPtyWriter { sent.append(String(it)) }
        // Gaining focus while mode 1004 is still off must send nothing, which is why the expected
        // output holds only the two reports sent after the mode is set.
        session.setFocused(true)
        val on = "\u001b[?1004h".toByteArray()
        session.writeInput(on, on.size)
        session.setFocused(false)
        session.setFocused(true)
        assertEquals("\u001b[O\u001b[I", sent.toString())
    }
}

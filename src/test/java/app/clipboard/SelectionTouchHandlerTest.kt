/*
 * Selection (D5): a touch on a word of a terminal view selects it and the selection is copied; a
 * touch on blank space asks for a paste at that line instead.
 */
package app.clipboard

import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.valmenex.terminal.view.TerminalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import terminal.SelectionCallback
import terminal.TerminalSession
import terminal.TransportSessionTest

/**
 * Drives SelectionTouchHandler with synthetic down events on a TerminalView whose emulator holds
 * three short lines. The test then checks the handler's selection, the emulator's selected text
 * and the callbacks in the order they arrive. setUp gives the handler the session and the view's
 * metrics before any touch, and touch turns a cell into the pixel centre of that cell.
 */
@RunWith(RobolectricTestRunner::class)
class SelectionTouchHandlerTest {
    /**
     * Records each callback as a short string in call order. JUnit builds a new instance per test
     * method, so each test sees only its own calls.
     */
    private val events = mutableListOf<String>()
    private val callback = object : SelectionCallback {
        override fun onSelectionStart(view: TerminalView) { events += "start" }
        override fun onSelectionChanged() { events += "changed" }
        override fun onSelectionEnd() { events += "end" }
        override fun onPasteRequest(view: TerminalView, line: Int) { events += "paste $line" }
    }

    private fun setUp(): Triple<TerminalView, SelectionTouchHandler, TerminalSession> {
        // Creates a grid of 10 rows by 40 columns, the same grid the layout below sizes the view
        // to.
        val session = TerminalSession(10, 40, 0, 0, TransportSessionTest.LoopTransport(), null)
        val view = TerminalView(ApplicationProvider.getApplicationContext())
        view.attachSession(session)
        // Lays the view out to exactly 40 by 10 cells, so every cell coordinate passed to touch
        // falls inside the view.
        view.layout(0, 0, 40 * view.metrics.cellWidth, 10 * view.metrics.cellHeight)
        // After writing, row 0 is "ls -la", row 1 is empty and row 2 is "hello world", because CR
        // LF returns to column 0 each time. On row 2, "world" spans columns 6 to 10, so column 8
        // is its 'r'.
        val text = "ls -la\r\n\r\nhello world".toByteArray()
        session.terminalEmulator.writeInput(text, text.size)
        val handler = SelectionTouchHandler(view.context, callback)
        handler.setSession(session)
        handler.setMetrics(view.metrics)
        return Triple(view, handler, session)
    }

    private fun touch(view: TerminalView, handler: SelectionTouchHandler, col: Int, row: Int): Boolean {
        val m = view.metrics
        val now = SystemClock.uptimeMillis()
        // Adds half a cell on each axis so the point lands in the middle of the cell rather than
        // on its border. For example, col 8 becomes 8.5 cell widths.
        val ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
            col * m.cellWidth + m.cellWidth / 2f, row * m.cellHeight + m.cellHeight / 2f, 0)
        return handler.onTouch(view, ev)
    }

    @Test
    fun touchOnAWordSelectsAndCopiesIt() {
        val (view, handler, _) = setUp()
        // Column 8 on row 2 lies inside "world", so the handler consumes the touch.
        assertTrue(touch(view, handler, 8, 2))
        assertTrue(handler.isActive())
        val out = StringBuilder()
        // Exactly the word is appended, without the space before it.
        assertEquals(1, handler.appendSelectedText(out))
        assertEquals("world", out.toString())
        // A single down event reports only start, with no changed or end.
        assertEquals(listOf("start"), events)
    }

    @Test
    fun touchOnBlankSpaceAsksForAPaste() {
        val (view, handler, session) = setUp()
        // Row 1 is the empty line, so column 20 there touches no word.
        touch(view, handler, 20, 1)
        assertEquals(listOf("paste 1"), events)
        // A paste request leaves no selection in the emulator.
        assertEquals(null, session.terminalEmulator.selectionText)
    }
}

/*
 * The on-screen terminal: draws its session's emulator through the session's TerminalRenderer,
 * sizes the emulator and the transport to the view, sends touch gestures to a GestureDetector and
 * its touch listener (selection), and opens a TerminalInputConnection for the soft keyboard whose
 * text and backspaces go to the session. linkAt finds the link under a touch.
 */
package com.valmenex.terminal.view

import android.content.Context
import android.graphics.Canvas
import android.text.InputType
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import appearance.FontMetrics
import terminal.TerminalInputConnection
import terminal.TerminalSession

/** URLs with a scheme or "www.", and absolute paths standing after a space or at the row start. */
private val linkPattern = Regex("""[A-Za-z][A-Za-z0-9+.-]*://[^\s"'<>]+|www\.[^\s"'<>]+|(?<![^\s])/[^\s"'<>]*""")

class TerminalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** What a touch does: normal input, copying a selection, or choosing where to paste. */
    enum class TerminalMode { DEFAULT_MODE, COPY_MODE, PASTE_MODE }

    var mode: TerminalMode = TerminalMode.DEFAULT_MODE

    var session: TerminalSession? = null
        private set

    var metrics: FontMetrics = FontMetrics()
        set(value) {
            field = value
            session?.terminalEmulator?.setViewport(value)
            resizeSession()
        }

    /** Gesture detector fed with every touch, e.g. one over a TerminalFlingGestureListener. */
    var gestureDetector: GestureDetector? = null

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun attachSession(session: TerminalSession) {
        this.session = session
        session.terminalEmulator.setViewport(metrics)
        resizeSession()
        invalidate()
    }

    /** Width of the text area, without padding. */
    fun getTerminalWidth(): Int = width - paddingLeft - paddingRight

    /** Height of the text area, without padding. */
    fun getTerminalHeight(): Int = height - paddingTop - paddingBottom

    private fun resizeSession() {
        val s = session ?: return
        val w = getTerminalWidth()
        val h = getTerminalHeight()
        if (w <= 0 || h <= 0) return
        s.resize(h / metrics.cellHeight, w / metrics.cellWidth, w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resizeSession()
    }

    override fun onDraw(canvas: Canvas) {
        val s = session ?: return
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        s.terminalEmulator.draw(canvas, getTerminalWidth(), getTerminalHeight())
        canvas.restore()
    }

    /**
     * The link under the point: the cell's OSC 8 hyperlink, else a URL or an absolute path (as a
     * file: URL) in the row's text that covers the cell; null when there is none.
     */
    fun linkAt(x: Float, y: Float): String? {
        val screen = session?.terminalEmulator ?: return null
        val column = ((x - paddingLeft) / metrics.cellWidth).toInt()
        val row = ((y - paddingTop) / metrics.cellHeight).toInt()
        screen.getHyperlinkAt(column, screen.visibleTop + row)?.let { return it }
        val columns = screen.columns
        val text = screen.screenText
        if (row < 0 || (row + 1) * columns > text.length) return null
        val match = linkPattern.findAll(text.substring(row * columns, (row + 1) * columns))
            .firstOrNull { column in it.range } ?: return null
        val link = match.value.trimEnd('.', ',', ';', ':', ')', '!', '?')
        return if (link.startsWith("/")) "file://$link" else link
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = gestureDetector?.onTouchEvent(event) ?: false
        return handled || super.onTouchEvent(event)
    }

    override fun onCheckIsTextEditor(): Boolean = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
        return TerminalInputConnection(
            this,
            { text -> session?.sendText(text.toString()) },
            { count -> repeat(count) { session?.sendKeyCode(KeyEvent.KEYCODE_DEL, 0) } },
            { event -> onKeyDown(event.keyCode, event) },
            null,
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val s = session ?: return super.onKeyDown(keyCode, event)
        if (event.action != KeyEvent.ACTION_DOWN) return true
        val ch = event.unicodeChar
        if (ch != 0 && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DEL &&
            keyCode != KeyEvent.KEYCODE_TAB && keyCode != KeyEvent.KEYCODE_SPACE
        ) {
            s.sendText(String(Character.toChars(ch)))
        } else {
            s.sendKeyCode(keyCode, event.metaState)
        }
        return true
    }
}

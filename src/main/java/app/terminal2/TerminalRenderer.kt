/*
 * Draws one emulator's screen on a Canvas: takes a snapshot, paints cell backgrounds, the
 * selection, the text (with bold, faint, italic, underline, strike and inverse), right-to-left rows
 * through BidiRuns, and the cursor. Frozen renderers keep drawing the last snapshot.
 */
package app.terminal2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import app.terminal.theme.TerminalColorScheme
import appearance.FontMetrics
import com.torsano.terminal.emulator.TerminalEmulator
import cursor.CursorSource

class TerminalRenderer(private val emulator: TerminalEmulator) {

    /** A touch highlight position in pixels. */
    class Position(@JvmField val x: Float, @JvmField val y: Float)

    /**
     * Reused on every draw, and while frozen it keeps holding the last screen.
     */
    private val snapshot = TerminalEmulator.Snapshot(80 * 24)
    private val fill = Paint()
    private var scheme = TerminalColorScheme()
    private var highlight: Position? = null
    private var frozen = false
    private var focused = false
    private var followOutput = true
    /**
     * The 0x66 alpha lets the text and cell background show through the selection fill.
     */
    private var selectionStyle = SelectionStyle(0x664A90E2)
    private var bidiRuns: Array<BidiRuns?> = emptyArray()
    /**
     * Lets a renderer that is frozen before its first draw still take one snapshot.
     */
    private var hasSnapshot = false

    /** True while the renderer draws live output (not frozen). */
    fun isActive(): Boolean = !frozen

    fun setColorScheme(scheme: TerminalColorScheme) {
        this.scheme = scheme
    }

    fun setHighlight(position: Position?) {
        highlight = position
    }

    fun setFrozen(frozen: Boolean) {
        this.frozen = frozen
    }

    fun setFocused(focused: Boolean) {
        this.focused = focused
    }

    fun setFollowOutput(followOutput: Boolean) {
        this.followOutput = followOutput
    }

    fun setSelectionStyle(style: SelectionStyle?) {
        // A null style keeps the current one.
        if (style != null) selectionStyle = style
    }

    /** Right-to-left layout of each row of the last snapshot (null for left-to-right rows). */
    fun getBidiRuns(): Array<BidiRuns?> = bidiRuns

    /**
     * A palette colour with bold and index below 8 moves to its bright twin, e.g. 3 becomes 11; an
     * RGB colour gets a fully opaque alpha ORed on; any other tag gives the default passed in.
     */
    private fun color(packed: Int, default: Int, bold: Boolean): Int =
        when (TerminalEmulator.colorTag(packed)) {
            TerminalEmulator.COLOR_PALETTE -> {
                val index = TerminalEmulator.colorValue(packed)
                scheme.getColor(if (bold && index < 8) index + 8 else index)
            }
            TerminalEmulator.COLOR_RGB -> 0xFF000000.toInt() or TerminalEmulator.colorValue(packed)
            else -> default
        }

    fun draw(
        canvas: Canvas,
        metrics: FontMetrics,
        width: Int,
        height: Int,
        reverseVideo: Boolean,
        cursorSource: CursorSource?,
        drawCursor: Boolean,
    ) {
        // A new snapshot is taken unless the renderer is frozen and already has one.
        if (!(frozen && hasSnapshot)) {
            // When the emulator gives no snapshot, this call draws nothing, not even the
            // background.
            if (!emulator.snapshot(snapshot, followOutput)) return
            hasSnapshot = true
            val scratch = CharArray(snapshot.cols)
            // Row layouts are rebuilt only with a fresh snapshot; rows without the RTL flag get
            // null, so their visual columns map straight to logical ones.
            bidiRuns = Array(snapshot.rows) { row ->
                if (snapshot.rowFlags[row] and TerminalEmulator.ROW_FLAG_RTL != 0) {
                    BidiRuns.layoutRow(snapshot, row, scratch)
                } else {
                    null
                }
            }
        }
        val s = snapshot
        val cw = metrics.cellWidth.toFloat()
        val ch = metrics.cellHeight.toFloat()
        val text = metrics.paint
        // Reverse video swaps only the default colours; cells with their own palette or RGB
        // colours keep them.
        val background = if (reverseVideo) scheme.getForeground(false) else scheme.background
        val defaultFg = if (reverseVideo) scheme.background else scheme.getForeground(false)
        fill.color = background
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fill)
        // Moving every row up by scrollPx lets the top row be partly hidden during a smooth
        // scroll.
        val top = -s.scrollPx
        for (row in 0 until s.rows) {
            val y = top + row * ch
            val runs = bidiRuns.getOrNull(row)
            val packedSelection = s.selection[row]
            for (visual in 0 until s.cols) {
                // On a right-to-left row, the visual column gives the x position, while the
                // logical column picks the cell data and is the one tested against the selection
                // range.
                val col = runs?.getVisualToLogical(visual) ?: visual
                val i = row * s.cols + col
                val flags = s.flags[i]
                val bold = flags and TerminalEmulator.FLAG_BOLD != 0
                var fg = color(s.foreground[i], defaultFg, bold)
                var bg = color(s.background[i], background, false)
                // The swap comes after defaults are resolved, so an inverse cell with default
                // colours gets the default foreground as its background.
                if (flags and TerminalEmulator.FLAG_INVERSE != 0) fg = bg.also { bg = fg }
                val x = visual * cw
                // Cells whose background matches the clear colour are skipped, as the full-size
                // rectangle already painted it.
                if (bg != background) {
                    fill.color = bg
                    canvas.drawRect(x, y, x + cw, y + ch, fill)
                }
                // -1 marks a row with no selection; otherwise the range from start to end is
                // inclusive and in logical columns.
                if (packedSelection != -1 &&
                    col >= TerminalEmulator.selectionStart(packedSelection) &&
                    col <= TerminalEmulator.selectionEnd(packedSelection)
                ) {
                    fill.color = selectionStyle.color
                    canvas.drawRect(x, y, x + cw, y + ch, fill)
                }
                // A cell's text is s.text from offsets[i] up to offsets[i + 1], so the last cell
                // needs one more offset after it.
                val start = s.offsets[i]
                val end = s.offsets[i + 1]
                // Empty or invisible cells still keep the background and selection painted above.
                if (end <= start || flags and TerminalEmulator.FLAG_INVISIBLE != 0) continue
                text.color = fg
                // Alpha is set after the colour because Paint.setColor also replaces the alpha.
                text.alpha = if (flags and TerminalEmulator.FLAG_FAINT != 0) 0x80 else 0xFF
                text.isFakeBoldText = bold
                // A negative skew slants the text to the right, standing in for an italic face.
                text.textSkewX = if (flags and TerminalEmulator.FLAG_ITALIC != 0) -0.25f else 0f
                text.isUnderlineText = TerminalEmulator.underlineStyle(flags) != TerminalEmulator.UNDERLINE_NONE
                text.isStrikeThruText = flags and TerminalEmulator.FLAG_STRIKETHROUGH != 0
                canvas.drawText(s.text, start, end - start, x, y + metrics.baseline, text)
            }
        }
        // The text Paint belongs to FontMetrics, so without these resets the last cell's styles
        // would stay on it for its next user.
        text.isUnderlineText = false
        text.isStrikeThruText = false
        text.textSkewX = 0f
        text.isFakeBoldText = false
        text.alpha = 0xFF
        if (drawCursor && s.cursorHasValue && s.cursorVisible) {
            val index = cursorSource?.getCursorIndex()
            // A cursor index is a linear cell index: with 80 columns, index 165 gives column 5 and
            // row 2; maxOf(1, ...) avoids dividing by zero when there are no columns.
            val cx = if (index != null) index % maxOf(1, s.cols) else s.cursorX
            val cy = if (index != null) index / maxOf(1, s.cols) else s.cursorY
            val x = cx * cw
            val y = top + cy * ch
            fill.color = scheme.cursorColor
            when (s.cursorStyle) {
                TerminalEmulator.CURSOR_STYLE_BAR -> canvas.drawRect(x, y, x + 2f, y + ch, fill)
                TerminalEmulator.CURSOR_STYLE_UNDERLINE -> canvas.drawRect(x, y + ch - 2f, x + cw, y + ch, fill)
                else -> {
                    // A focused block is filled at alpha 0x99 and an unfocused one is only
                    // outlined; the style goes back to FILL afterwards, and every later use of
                    // fill sets its colour first, which also resets that alpha.
                    fill.style = if (focused) Paint.Style.FILL else Paint.Style.STROKE
                    if (focused) fill.alpha = 0x99
                    canvas.drawRect(x, y, x + cw, y + ch, fill)
                    fill.style = Paint.Style.FILL
                }
            }
        }
        highlight?.let {
            fill.color = 0x33FFFFFF
            // The touch highlight is a translucent white circle one cell height in radius.
            canvas.drawCircle(it.x, it.y, ch, fill)
        }
    }

    companion object {
        /**
         * With size 48 and viewWidth 1080, a handle preferring right at x = 1050 goes left since
         * 1050 + 48 > 1080, and one preferring left at x = 30 does not, since 30 < 48.
         */
        private const val HANDLE_SIZE = 48f

        /** Side of a selection handle in pixels. */
        @JvmStatic
        fun getHandleSize(): Float = HANDLE_SIZE

        /**
         * Whether a handle at pixel [x] is drawn to the left of its point: when it prefers the left
         * and has room there, or prefers the right and would run past [viewWidth].
         */
        @JvmStatic
        fun fitsHandle(x: Int, preferLeft: Boolean, viewWidth: Int, size: Float): Boolean =
            if (preferLeft) x >= size else x + size > viewWidth
    }
}

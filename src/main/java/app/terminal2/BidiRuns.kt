/*
 * Works out how a terminal row's columns are reordered on screen when the row holds right-to-left
 * script. layoutRow reduces each cell to one char in a scratch buffer. layout then either runs
 * java.text.Bidi over the whole line or splits it into left-to-right stretches and RTL segments.
 * RunBuilder gathers the runs in visual order, and build turns them into per-column lookup tables.
 */
package app.terminal2

import com.torsano.terminal.emulator.TerminalEmulator
import java.text.Bidi

class BidiRuns private constructor(
    private val count: Int,
    private val runStarts: IntArray,
    private val runEnds: IntArray,
    private val runLevels: IntArray,
    private val visualStarts: IntArray,
    private val logicalStarts: IntArray,
    private val visualToLogical: IntArray // maps visual column → logical column
) {

    val runCount: Int get() = count

    val columns: Int get() = logicalStarts.size

    /**
     * Runs tile the whole row, so false means either a left-to-right run or a column outside the
     * row.
     */
    fun isRtlAt(col: Int): Boolean {
        for (i in 0..<count) {
            if (col >= runStarts[i] && col < runEnds[i]) return isRtlRun(i)
        }
        return false
    }

    fun isRtlRun(run: Int): Boolean = (runLevels[run] and 1) == 1

    /**
     * Takes a screen column and returns the text column drawn there.
     */
    fun getVisualToLogical(vcol: Int): Int = visualToLogical[vcol]

    fun getRunEnd(run: Int): Int = runEnds[run]

    fun getRunStart(run: Int): Int = runStarts[run]

    /**
     * Screen column where the run begins; runs are kept in visual order, so this is the sum of the
     * widths of the runs before it.
     */
    fun getVisualStart(run: Int): Int = visualStarts[run]

    fun getLogicalStart(run: Int): Int = logicalStarts[run]

    private class RunBuilder(private val columns: Int) {

        private val starts = ArrayList<Int>()
        private val ends = ArrayList<Int>()
        private val levels = ArrayList<Int>()
        private val logicalStarts = ArrayList<Int>()

        private fun addRun(start: Int, end: Int, level: Int, logical: Int) {
            starts.add(start)
            ends.add(end)
            levels.add(level)
            logicalStarts.add(logical)
        }

        /**
         * Bidi positions are relative to the segment, so offset shifts them to row columns.
         * logical starts at offset and grows by each run's width, which gives every run its screen
         * start.
         */
        fun appendBidiRuns(bidi: Bidi, offset: Int) {
            val runCount = bidi.runCount
            val levels = ByteArray(runCount) { bidi.getRunLevel(it).toByte() }
            val order = Array(runCount) { it }
            Bidi.reorderVisually(levels, 0, order, 0, runCount)
            var logical = offset
            for (i in order.indices) {
                val idx = order[i]
                val start = bidi.getRunStart(idx) + offset
                val end = bidi.getRunLimit(idx) + offset
                addRun(start, end, bidi.getRunLevel(idx), logical)
                logical += end - start
            }
        }

        fun addLtrRun(start: Int, end: Int) {
            // Drops empty spans, for example when an RTL segment starts at column 0.
            if (end <= start) return
            addRun(start, end, 0, start)
        }

        /**
         * Fills the per-column tables: the one named visualStarts maps a text column to its screen
         * column, and visualToLogical maps back. Odd-level runs are mirrored: with start 3, end 6
         * and screen start 3, text column 3 goes to screen column 5 and text column 5 to screen
         * column 3.
         */
        fun build(): BidiRuns {
            val count = starts.size
            val visualStarts = IntArray(columns)
            val visualToLogical = IntArray(columns)
            for (i in 0..<count) {
                val start = starts[i]
                val end = ends[i]
                for (col in start..<end) {
                    val logCol = if ((levels[i] and 1) == 1) {
                        logicalStarts[i] + (end - 1 - col)
                    } else {
                        logicalStarts[i] + (col - start)
                    }
                    visualStarts[col] = logCol
                    visualToLogical[logCol] = col
                }
            }
            return BidiRuns(count, starts.toIntArray(), ends.toIntArray(), levels.toIntArray(),
                logicalStarts.toIntArray(), visualStarts, visualToLogical)
        }
    }

    companion object {

        /**
         * Pending left-to-right characters are emitted as one level-0 run whenever an RTL
         * character starts a segment. That segment gets its own right-to-left Bidi, so the runs
         * tile [0, columns) in order.
         */
        private fun splitRuns(b: RunBuilder, text: CharArray, columns: Int) {

            var runStart = 0
            var col = 0

            while (col < columns) {

                if (!isRtlChar(text[col])) {
                    col++
                    continue
                }

                // RTL detected — compute end of run (handles spaces / weak chars)
                val runEnd = findRunEnd(text, columns, col)

                // Emit LTR run before RTL
                b.addLtrRun(runStart, col)

                // Apply BiDi algorithm for RTL run
                b.appendBidiRuns(Bidi(text, col, null, 0, runEnd - col, Bidi.DIRECTION_RIGHT_TO_LEFT), col)

                runStart = runEnd
                col = runEnd
            }

            // Final LTR run
            b.addLtrRun(runStart, columns)
        }

        private fun containsRtl(text: CharArray, maxCol: Int): Boolean =
            (0..<maxCol).any { isRtlScript(text[it]) }

        /**
         * Characters that may sit between RTL characters without closing the run. The box-drawing
         * range is excluded first, so such a character ends the run just as a left-to-right letter
         * does.
         */
        private fun isNeutral(ch: Char): Boolean {

            if (ch >= 0x2500.toChar() && ch < 0x25A0.toChar()) return false

            val dir = Character.getDirectionality(ch).toInt()
            return dir == Character.DIRECTIONALITY_WHITESPACE.toInt() ||
                    dir == Character.DIRECTIONALITY_OTHER_NEUTRALS.toInt() ||
                    dir == Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR.toInt() ||
                    dir == Character.DIRECTIONALITY_NONSPACING_MARK.toInt() ||
                    dir == Character.DIRECTIONALITY_EUROPEAN_NUMBER.toInt() ||
                    dir == Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR.toInt() ||
                    dir == Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR.toInt() ||
                    dir == Character.DIRECTIONALITY_ARABIC_NUMBER.toInt()
        }

        /**
         * Whole-line layout needs the first non-space character to be RTL and no box-drawing
         * character after it. A blank row returns false, yet leading spaces still join the
         * whole-line Bidi pass.
         */
        private fun isRtlLine(text: CharArray, columns: Int): Boolean {

            var col = 0
            while (col < columns && text[col] == ' ') col++
            if (col == columns || !isRtlChar(text[col])) return false

            for (i in col..<columns) {
                val c = text[i]
                // box-drawing characters keep the line out of whole-line RTL layout
                if (c >= 0x2500.toChar() && c < 0x25A0.toChar()) return false
            }

            return true
        }

        private fun isRtlChar(ch: Char): Boolean {

            // Also requires strong R or AL directionality, so digits and marks inside the script
            // ranges are not counted as RTL characters here.
            if (!isRtlScript(ch)) return false

            val dir = Character.getDirectionality(ch).toInt()
            return dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT.toInt() ||
                    dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC.toInt()
        }

        /**
         * Returns the exclusive end just past the last RTL character reached. Neutrals between RTL
         * characters are bridged, but two spaces in a row stop the scan: R space R gives 3, R
         * space space R gives 1, and neutrals after the last RTL character stay outside the run.
         */
        private fun findRunEnd(text: CharArray, columns: Int, start: Int): Int {

            var end = start + 1
            var trailingSpaces = 0

            for (i in start + 1..<columns) {
                val c = text[i]
                if (isRtlChar(c)) {
                    end = i + 1
                    trailingSpaces = 0
                    continue
                }
                if (isNeutral(c)) {
                    // allow up to 1 trailing space
                    if (c == ' ' && ++trailingSpaces >= 2) break
                    if (c != ' ') trailingSpaces = 0
                } else {
                    // LTR char — RTL run ends here
                    break
                }
            }

            return end
        }

        /**
         * Null for a non-positive length, or when no char in the first length columns lies in an
         * RTL script range.
         */
        fun layout(columns: CharArray, length: Int): BidiRuns? {

            if (length <= 0) return null
            if (!containsRtl(columns, length)) return null

            val b = RunBuilder(length)

            // pure-RTL lines go through BiDi directly
            if (isRtlLine(columns, length)) {
                val bidi = Bidi(columns, 0, null, 0, length, Bidi.DIRECTION_RIGHT_TO_LEFT)
                b.appendBidiRuns(bidi, 0)
            } else {
                // mixed LTR + RTL
                splitRuns(b, columns, length)
            }

            return b.build()
        }

        /**
         * scratch needs room for cols chars and is overwritten on each call; offsets needs one
         * entry past the row's last cell.
         */
        fun layoutRow(snapshot: TerminalEmulator.Snapshot, row: Int, scratch: CharArray): BidiRuns? {

            if ((snapshot.rowFlags[row] and 1) == 0) return null

            val columns = snapshot.cols
            val offset = row * columns

            var hasRtl = false
            var col = 0

            while (col < columns) {

                val idx = offset + col
                val cellFlags = snapshot.flags[idx]
                var ch = ' '

                // Cells with any 0x18 flag bit become the left-to-right letter A, so they never
                // join an RTL run. Empty cells, and cells with flag 0x100, stay spaces; otherwise
                // only the first char of the cell's text counts.
                if ((cellFlags and 0x18) != 0) ch = 'A'
                else if (snapshot.offsets[idx] != snapshot.offsets[idx + 1] &&
                    (cellFlags and 0x100) == 0
                ) {

                    ch = snapshot.text[snapshot.offsets[idx]]
                    if (isRtlScript(ch)) hasRtl = true
                }

                scratch[col] = ch
                col++
            }

            if (!hasRtl) return null

            return layout(scratch, columns)
        }

        /**
         * Three half-open code-point ranges; any char outside them is never treated as RTL.
         */
        fun isRtlScript(ch: Char): Boolean =
            (ch >= 0x0590.toChar() && ch < 0x0900.toChar()) ||
                (ch >= 0xFB1D.toChar() && ch < 0xFE00.toChar()) ||
                (ch >= 0xFE70.toChar() && ch < 0xFF00.toChar())
    }
}

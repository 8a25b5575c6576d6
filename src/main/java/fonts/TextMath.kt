/*
 * Pixel/cell conversions for the terminal grid: columns and rows from touch coordinates, clamped
 * to the grid, and the pixel position of a cell.
 */
package fonts

object TextMath {
    /** Pixel offset of [row] for a cell height, plus a sub-row pixel offset. */
    @JvmStatic
    fun scrollRow(row: Int, cellHeight: Int, offsetPx: Float): Int = (row * cellHeight + offsetPx).toInt()

    /** Column under x, limited to the view width and the column count. */
    @JvmStatic
    fun toColumn(x: Int, viewWidth: Int, columns: Int, charWidth: Int): Int =
        (x.coerceIn(0, maxOf(0, viewWidth - 1)) / maxOf(1, charWidth)).coerceIn(0, maxOf(0, columns - 1))

    /** Row under y; the baseline is the text's offset inside a cell and does not move rows. */
    @JvmStatic
    fun toRow(y: Int, viewHeight: Int, rows: Int, charHeight: Int, baseline: Int): Int =
        (y.coerceIn(0, maxOf(0, viewHeight - 1)) / maxOf(1, charHeight)).coerceIn(0, maxOf(0, rows - 1))

    @JvmStatic
    fun clampRow(row: Int, rows: Int, charHeight: Int): Int = row.coerceIn(0, maxOf(0, rows - 1))

    @JvmStatic
    fun clampColumn(column: Int, columns: Int, charWidth: Int): Int = column.coerceIn(0, maxOf(0, columns - 1))

    @JvmStatic
    fun columnToX(column: Int, charWidth: Int): Int = column * charWidth

    /** Baseline y of [row]: the row's top plus the text baseline. */
    @JvmStatic
    fun rowToY(row: Int, charHeight: Int, baseline: Int): Int = (row - 1) * charHeight + baseline
}

/*
 * Supplies the cursor as a linear cell index (row * columns + column), or null when there is none.
 */
package cursor

interface CursorSource {
    fun getCursorIndex(): Int?

    fun setCursorIndex(index: Int)
}

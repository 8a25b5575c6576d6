/*
 * Fixed character sequences for terminal keys sent without the emulator's key encoder, and the
 * Ctrl mapping of a character.
 */
package input

object KeyMapper {
    /** Ctrl+letter and Ctrl+@[\]^_ give 0x00-0x1F, Ctrl+? gives DEL; other chars are unchanged. */
    @JvmStatic
    fun toControlChar(ch: Char): Char = when (ch) {
        in 'a'..'z' -> (ch.code - 'a'.code + 1).toChar()
        in '@'..'_' -> (ch.code - '@'.code).toChar()
        ' ' -> 0.toChar()
        '?' -> 127.toChar()
        else -> ch
    }

    @JvmStatic
    fun getSequence(key: TerminalKey): CharArray? = when (key) {
        TerminalKey.Key_Enter -> charArrayOf('\r')
        TerminalKey.Key_AltLeftArrow -> "\u001bb".toCharArray()
        TerminalKey.Key_AltRightArrow -> "\u001bf".toCharArray()
        else -> null
    }
}

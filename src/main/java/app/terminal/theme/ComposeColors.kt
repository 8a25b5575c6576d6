/*
 * The Compose Color operations ThemeColors (Java) needs whose JVM names Java cannot call: copying
 * a packed colour with another alpha, and the unspecified colour.
 */
package app.terminal.theme

import androidx.compose.ui.graphics.Color

object ComposeColors {
    /** Color.copy(alpha = [alpha]) on a packed Compose colour. */
    @JvmStatic
    fun copy(color: Long, alpha: Float): Long = Color(color.toULong()).copy(alpha = alpha).value.toLong()

    /** Color.Unspecified, packed. */
    @JvmStatic
    fun unspecified(): Long = Color.Unspecified.value.toLong()
}

/*
 * The three colours the notification prompt toast is drawn from.
 */
package tk

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class PromptColors(
    val accent: Color,
    val foreground: Color,
    val background: Color,
)

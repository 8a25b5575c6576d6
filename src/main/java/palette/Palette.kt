/*
 * Colour sets read through composition locals: LocalPalette for dialog surfaces and their text
 * (the detected-links popup), LocalColors for the terminal panel's buttons. Without a provider
 * they read the dark terminal defaults below.
 */
package palette

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

@Immutable
data class Palette(
    val surface: Color,
    val surfaceVariant: Color,
    val textPrimary: Color,
)

@Immutable
data class PanelColors(
    val buttonText: Color,
    val buttonBackground: Color,
)

val LocalPalette = staticCompositionLocalOf {
    Palette(surface = Color(0xFF1D2033), surfaceVariant = Color(0xFF282B3D), textPrimary = Color(0xFFE8E9ED))
}

val LocalColors = staticCompositionLocalOf {
    PanelColors(buttonText = Color(0xFFE8E9ED), buttonBackground = Color(0xFF32364A))
}

/*
 * The app's Compose theme: AppTheme { } provides the colours (light or dark, after the system
 * setting) and the text styles, and AppTheme.colors / AppTheme.typography read them inside it.
 * Outside a provider they read the light colours and the same text styles.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The app's own palette. AppTheme copies primary, background, onBackground and textColor into the
 * Material scheme. Accent, linkColor and iconTint reach only code that reads AppTheme.colors.
 */
@Immutable
data class AppColors(
    val background: Color,
    val onBackground: Color,
    val primary: Color,
    val accent: Color,
    val textColor: Color,
    val linkColor: Color,
    val iconTint: Color
)

/**
 * Every style has a default, so AppTypography() is the whole set, and both the provider and the
 * fallback use it.
 */
@Immutable
data class AppTypography(
    val title: TextStyle = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.SemiBold),
    val bodyStrong: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold),
    val body: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    val bodyBase: TextStyle = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
    val label: TextStyle = TextStyle(fontSize = 14.sp, lineHeight = 18.sp, fontWeight = FontWeight.Medium),
    val labelBase: TextStyle = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium),
    val caption: TextStyle = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
)

/**
 * Used when darkTheme is false, and as the fallback outside any provider.
 */
private val LightColors = AppColors(
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF1C1E24),
    primary = Color(0xFF2C6BED),
    accent = Color(0xFF2C6BED),
    textColor = Color(0xFF1C1E24),
    linkColor = Color(0xFF2C6BED),
    iconTint = Color(0xFF6E7380)
)

/**
 * Unlike the light palette, linkColor here differs from primary and accent.
 */
private val DarkColors = AppColors(
    background = Color(0xFF141519),
    onBackground = Color(0xFFE8E9ED),
    primary = Color(0xFF5C8EF5),
    accent = Color(0xFF5C8EF5),
    textColor = Color(0xFFE8E9ED),
    linkColor = Color(0xFF7FA6F7),
    iconTint = Color(0xFF9A9EAA)
)

/**
 * These are static locals, so a change of the provided value recomposes the whole content rather
 * than only its readers; that suits values that change only with the theme.
 */
private val LocalAppColors = staticCompositionLocalOf { LightColors }
private val LocalAppTypography = staticCompositionLocalOf { AppTypography() }

@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Both palettes follow one flag, so the app colours and the Material base scheme never mix
    // light and dark.
    val colors = if (darkTheme) DarkColors else LightColors
    val scheme = if (darkTheme) darkColorScheme() else lightColorScheme()
    CompositionLocalProvider(
        LocalAppColors provides colors,
        LocalAppTypography provides AppTypography()
    ) {
        // Surface takes the background and onSurface the text colour, so Material components draw
        // in the app's colours rather than the stock scheme's.
        MaterialTheme(
            colorScheme = scheme.copy(
                primary = colors.primary,
                background = colors.background,
                onBackground = colors.onBackground,
                surface = colors.background,
                onSurface = colors.textColor
            ),
            content = content
        )
    }
}

object AppTheme {
    val colors: AppColors
        @Composable get() = LocalAppColors.current

    val typography: AppTypography
        @Composable get() = LocalAppTypography.current
}

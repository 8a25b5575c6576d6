/*
 * Picks the light or dark value after the system's dark-theme setting.
 */
package app.ui.color

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun themedColor(lightModeValue: Color, darkModeValue: Color): Color =
    if (isSystemInDarkTheme()) darkModeValue else lightModeValue

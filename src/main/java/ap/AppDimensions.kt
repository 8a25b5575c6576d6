/*
 * The design system's spacing values.
 */
package ap

import androidx.compose.ui.unit.dp

object AppDimensions {
    val GapXMedium = 16.dp
    val Offset24 = 24.dp
}

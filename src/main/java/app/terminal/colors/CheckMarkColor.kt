/*
 * Colour of the check mark on a selected connection card.
 */
package app.terminal.colors

import androidx.compose.ui.graphics.Color

val CheckMarkColor = Color.White

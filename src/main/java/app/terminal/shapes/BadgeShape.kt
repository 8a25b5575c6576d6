/*
 * Pill shape of the status badge on a connection card.
 */
package app.terminal.shapes

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape

val BadgeShape: Shape = RoundedCornerShape(50)

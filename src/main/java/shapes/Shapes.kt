/*
 * The rounded shapes shared by small Compose parts: list items, small buttons and toasts.
 */
package shapes

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

val ItemShape: Shape = RoundedCornerShape(8.dp)
val ButtonShape: Shape = RoundedCornerShape(6.dp)
val ToastShape: Shape = RoundedCornerShape(12.dp)

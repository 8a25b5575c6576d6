/*
 * Modifier.tapGestures: one tap calls onTap, a long press calls onLongPress.
 */
package gestures

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.tapGestures(onLongPress: () -> Unit, onTap: () -> Unit): Modifier = composed {
    val longPress by rememberUpdatedState(onLongPress)
    val tap by rememberUpdatedState(onTap)
    pointerInput(Unit) {
        detectTapGestures(onLongPress = { longPress() }, onTap = { tap() })
    }
}

/*
 * Whether a screen's dialog is shown, as Compose state.
 */
package screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class DialogState {
    var isShown by mutableStateOf(false)
        private set

    fun show(shown: Boolean) {
        isShown = shown
    }
}

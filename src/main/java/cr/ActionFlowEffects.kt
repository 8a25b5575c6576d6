/*
 * Compose effects for one-shot view-model actions: collect an action flow while the composable is
 * shown, and open a URL without letting a missing browser crash the screen.
 */
package cr

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.flow.Flow

@Composable
fun <T> ActionFlowEffects(flow: Flow<T>, onEvent: (T) -> Unit) {
    val currentOnEvent = rememberUpdatedState(onEvent)
    LaunchedEffect(flow) {
        flow.collect { currentOnEvent.value(it) }
    }
}

/**
 * openUri throws when no activity can open the URL; onFailure runs instead.
 */
fun UriHandler.trySafeStartActivity(url: String, onFailure: () -> Unit) {
    try {
        openUri(url)
    } catch (e: Exception) {
        onFailure()
    }
}

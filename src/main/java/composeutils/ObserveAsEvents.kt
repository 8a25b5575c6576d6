/*
 * Compose helpers: collect a one-shot event flow while the screen is started, and open a URI
 * through the UriHandler, handing a failure to the caller instead of crashing.
 */
package composeutils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.UriHandler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

@Composable
fun <T> ObserveAsEvents(flow: Flow<T>, onEvent: (T) -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(flow, lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            withContext(Dispatchers.Main.immediate) { flow.collect(onEvent) }
        }
    }
}

fun openUriSafely(uriHandler: UriHandler, uri: String, onError: (Throwable) -> Unit) {
    try {
        uriHandler.openUri(uri)
    } catch (e: Exception) {
        onError(e)
    }
}

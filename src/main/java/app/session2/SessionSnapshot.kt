/*
 * A coroutine scope over the context SessionStateProvider builds, for work tied to one session's
 * state.
 */
package app.session2

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class SessionSnapshot(override val coroutineContext: CoroutineContext) : CoroutineScope

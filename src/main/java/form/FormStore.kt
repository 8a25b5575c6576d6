/*
 * Keeps the state of edit forms by key while a screen is away, so a form can be saved and loaded
 * back; FormKeys names the keys.
 */
package form

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FormStore {
    private val mutex = Mutex()
    private val states = mutableMapOf<String, Any?>()

    suspend fun save(key: String, state: Any?) = mutex.withLock { states[key] = state }

    /** The state saved under [key], or null when none was. */
    suspend fun load(key: String): Any? = mutex.withLock { states[key] }
}

object FormKeys {
    object Default {
        fun key(): String = "default"
    }
}

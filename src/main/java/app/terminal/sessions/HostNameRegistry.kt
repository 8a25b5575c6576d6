/*
 * Remembers one host name per session ID in a concurrent map; a put replaces any earlier name, and
 * lookups of unknown sessions return null.
 */
package app.terminal.sessions

import java.util.concurrent.ConcurrentHashMap

/** Host names keyed by session id. */
object HostNameRegistry {

    private val hostNames = ConcurrentHashMap<Int, String>()

    fun getHostName(sessionId: Int): String? = hostNames[sessionId]

    fun removeHostName(sessionId: Int) {
        hostNames.remove(sessionId)
    }

    fun putHostName(sessionId: Int, hostName: String) {
        hostNames[sessionId] = hostName
    }
}

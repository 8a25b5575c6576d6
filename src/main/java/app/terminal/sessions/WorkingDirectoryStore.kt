/*
 * Splits each reported working-directory URI into a host, kept in a concurrent map, and a path,
 * published per session through a StateFlow. setWorkingDirectory writes both and removes whichever entry
 * gets an empty part, while removeSession clears both.
 */
package app.terminal.sessions

import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Working directory paths and hosts remembered per session ID, parsed from the reported
 * working directory URI.
 */
object WorkingDirectoryStore {
    private val directoryState = MutableStateFlow<Map<Int, String>>(emptyMap())
    private val directoriesFlow: StateFlow<Map<Int, String>> = directoryState.asStateFlow()
    private val hostNames = ConcurrentHashMap<Int, String>()

    /**
     * Returns the parent of the path after trailing slashes are cut: "/a/b/" gives "/a", "/" gives
     * "/", "/a" gives an empty string, and "abc" is returned whole.
     */
    fun normalizePath(path: String): String {
        val trimmed = path.trimEnd('/')
        if (trimmed.isEmpty()) return "/"
        return trimmed.substringBeforeLast("/")
    }

    fun getDirectoriesFlow(): StateFlow<Map<Int, String>> = directoriesFlow

    fun getHostName(sessionId: Int): String? = hostNames[sessionId]

    /**
     * A string that fails to parse, or has neither a host nor an authority, yields an empty host.
     */
    private fun extractHost(workingDirectory: String): String =
        runCatching { URI(workingDirectory) }
            .getOrNull()
            ?.let { it.host ?: it.authority }
            ?: ""

    /**
     * Falls back to the raw string when parsing fails or the URI has no path.
     */
    private fun extractPath(workingDirectory: String): String =
        runCatching { URI(workingDirectory).path }.getOrNull() ?: workingDirectory

    fun removeSession(sessionId: Int) {
        hostNames.remove(sessionId)
        directoryState.update { it - sessionId }
    }

    fun setWorkingDirectory(sessionId: Int, workingDirectory: String) {
        val path = extractPath(workingDirectory)
        val host = extractHost(workingDirectory)
        if (host.isEmpty()) hostNames.remove(sessionId) else hostNames[sessionId] = host

        directoryState.update { current ->
            if (path.isEmpty()) current - sessionId else current + (sessionId to path)
        }
    }
}

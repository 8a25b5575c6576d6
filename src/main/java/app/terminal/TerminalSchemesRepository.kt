/*
 * The terminal's colour schemes by name. ServiceLocator hands it the app-wide scope, the context
 * helper and the JSON settings; the sources ship no scheme files, so it knows the default scheme
 * only, and an unknown name gives that one.
 */
package app.terminal

import app.terminal.theme.TerminalColorScheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

class TerminalSchemesRepository(
    private val appScope: CoroutineScope,
    private val appContextHelper: AppContextHelper,
    private val json: Json
) {
    /** The scheme of that name, or the default one when none is known by it. */
    fun findByName(name: String): TerminalColorScheme =
        schemes.firstOrNull { it.name == name } ?: defaultScheme

    private val schemes = listOf(defaultScheme)

    companion object {
        // The xterm colours on black.
        val defaultScheme = TerminalColorScheme().apply { name = "Default" }
    }
}

/*
 * The terminal's colour schemes, read from the app's files as JSON; loads run in the app-wide
 * scope.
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
        // The xterm colours on black, the only scheme this slice ships.
        val defaultScheme = TerminalColorScheme().apply { name = "Default" }
    }
}

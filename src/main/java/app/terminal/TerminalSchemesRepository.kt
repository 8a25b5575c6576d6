/*
 * The terminal's colour schemes, read from the app's files as JSON; loads run in the app-wide
 * scope.
 */
package app.terminal

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

class TerminalSchemesRepository(
    private val appScope: CoroutineScope,
    private val appContextHelper: AppContextHelper,
    private val json: Json
)

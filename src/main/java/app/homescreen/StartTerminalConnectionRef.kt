/*
 * Callback taking an NsdSearchResult and passing it unchanged to onStartTerminalConnection on the
 * bound HomeScreenViewModel. Invoke and the named method behave identically.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.hosts.NsdSearchResult
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class StartTerminalConnectionRef(
    private val receiver: HomeScreenViewModel
) : (NsdSearchResult) -> Unit {
    fun invokeStartTerminalConnection(result: NsdSearchResult): Unit {
        receiver.onStartTerminalConnection(result)
    }

    override operator fun invoke(result: NsdSearchResult): Unit = invokeStartTerminalConnection(result)
}

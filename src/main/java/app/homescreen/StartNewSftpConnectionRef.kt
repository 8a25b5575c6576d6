/*
 * Callback taking an NsdSearchResult and passing it to onStartNewSFTPConnection. Overload
 * resolution by argument type picks the NsdSearchResult version, not the Long one that the
 * id-based callback uses.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.hosts.NsdSearchResult
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class StartNewSftpConnectionRef(
    private val receiver: HomeScreenViewModel
) : (NsdSearchResult) -> Unit {
    fun invokeStartNewSftpConnection(result: NsdSearchResult): Unit {
        receiver.onStartNewSFTPConnection(result)
    }

    override operator fun invoke(result: NsdSearchResult): Unit = invokeStartNewSftpConnection(result)
}

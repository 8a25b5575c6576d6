/*
 * Callback taking a Long id and passing it to onStartNewSFTPConnection on the bound
 * HomeScreenViewModel. The Long argument type selects the id-based overload.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class StartNewSftpConnectionByIdRef(
    private val receiver: HomeScreenViewModel
) : (Long) -> Unit {
    fun invokeStartNewSftpConnectionById(hostId: Long): Unit {
        receiver.onStartNewSFTPConnection(hostId)
    }

    override operator fun invoke(hostId: Long): Unit = invokeStartNewSftpConnectionById(hostId)
}

/*
 * Callback taking a Long id and passing it to onStartNewSFTPConnection on the bound
 * HomeScreenViewModel. The Long argument type selects the id-based overload.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class StartNewSftpConnectionByIdRef(
    private val receiver: HomeScreenViewModel
) : (Long) -> Unit {
    fun invokeStartNewSftpConnectionById(p0: Long): Unit {
        receiver.onStartNewSFTPConnection(p0)
    }

    override operator fun invoke(p0: Long): Unit = invokeStartNewSftpConnectionById(p0)
}

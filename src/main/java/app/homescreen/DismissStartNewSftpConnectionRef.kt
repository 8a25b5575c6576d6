/*
 * No-argument callback whose invoke and named method both call dismissStartNewConnectionSFTP on
 * the bound HomeScreenViewModel, with nothing else.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class DismissStartNewSftpConnectionRef(
    private val receiver: HomeScreenViewModel
) : () -> Unit {
    fun invokeDismissStartNewSftpConnection(): Unit {
        receiver.dismissStartNewConnectionSFTP()
    }

    override operator fun invoke(): Unit = invokeDismissStartNewSftpConnection()
}

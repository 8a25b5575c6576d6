/*
 * No-argument callback whose invoke and named method both call onLocalConnectClick on the bound
 * HomeScreenViewModel.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class LocalConnectClickRef(
    private val receiver: HomeScreenViewModel
) : () -> Unit {
    fun invokeLocalConnectClick(): Unit {
        receiver.onLocalConnectClick()
    }

    override operator fun invoke(): Unit = invokeLocalConnectClick()
}

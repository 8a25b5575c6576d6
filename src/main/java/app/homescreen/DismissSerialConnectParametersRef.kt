/*
 * No-argument callback whose invoke and named method both call dismissSerialConnectParameters on
 * the bound HomeScreenViewModel, with nothing else.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class DismissSerialConnectParametersRef(
    private val receiver: HomeScreenViewModel
) : () -> Unit {
    fun invokeDismissSerialConnectParameters(): Unit {
        receiver.dismissSerialConnectParameters()
    }

    override operator fun invoke(): Unit = invokeDismissSerialConnectParameters()
}

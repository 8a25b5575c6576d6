/*
 * No-argument callback whose invoke and named method both call hideHistoryCommandsFlow on the
 * bound HomeScreenViewModel and nothing more.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class HideHistoryCommandsFlowRef(
    private val receiver: HomeScreenViewModel
) : () -> Unit {
    fun invokeHideHistoryCommandsFlow(): Unit {
        receiver.hideHistoryCommandsFlow()
    }

    override operator fun invoke(): Unit = invokeHideHistoryCommandsFlow()
}

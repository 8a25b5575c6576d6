/*
 * No-argument callback whose invoke and named method both call hideSnippetsFlow on the bound
 * HomeScreenViewModel.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class HideSnippetsFlowRef(
    private val receiver: HomeScreenViewModel
) : () -> Unit {
    fun invokeHideSnippetsFlow(): Unit {
        receiver.hideSnippetsFlow()
    }

    override operator fun invoke(): Unit = invokeHideSnippetsFlow()
}

/*
 * No-argument callback bound to a HomeScreenViewModel. Both invoke and the named method call
 * dismissRenameConnectionDialog and do nothing else.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

internal class DismissRenameConnectionRef(
    private val receiver: HomeScreenViewModel
) : () -> Unit {
    fun invokeDismissRenameConnection(): Unit {
        receiver.dismissRenameConnectionDialog()
    }

    override operator fun invoke(): Unit = invokeDismissRenameConnection()
}

/*
 * Exposes HomeScreenViewModel as an SftpTransferTask callback for dismissing a transfer item;
 * unlike the click callback, it routes to the dismiss handler.
 */
package app.homescreen

import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

class HomeDismissTransferTaskRef(
    private val viewModel: HomeScreenViewModel
) : (SftpTransferTask) -> Unit {

    override fun invoke(task: SftpTransferTask) {
        viewModel.onDismissTransferTaskItemClick(task)
    }

}

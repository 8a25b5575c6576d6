/*
 * Exposes HomeScreenViewModel as an SftpTransferTask callback for taps on a transfer item,
 * forwarding the task unchanged and keeping no state.
 */
package app.homescreen

import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel

class HomeTransferTaskClickRef(
    private val viewModel: HomeScreenViewModel
) : (SftpTransferTask) -> Unit {

    override fun invoke(task: SftpTransferTask) {
        viewModel.onTransferTaskItemClick(task)
    }

}

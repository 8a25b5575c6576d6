/*
 * Turns SftpAnnouncementViewModel into an Int callback that reports each newly shown page index to
 * it.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.sftp.domain.SftpAnnouncementViewModel

class SftpCurrentPageChangedRef(
    private val viewModel: SftpAnnouncementViewModel
) : (Int) -> Unit {

    override fun invoke(page: Int) {
        viewModel.onCurrentPageChanged(page)
    }

}

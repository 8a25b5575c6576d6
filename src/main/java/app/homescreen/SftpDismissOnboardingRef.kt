/*
 * Turns SftpAnnouncementViewModel into a no-argument callback that tells it the SFTP onboarding
 * was dismissed.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.sftp.domain.SftpAnnouncementViewModel

class SftpDismissOnboardingRef(
    private val viewModel: SftpAnnouncementViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.onDismissSftpOnboarding()
    }

}

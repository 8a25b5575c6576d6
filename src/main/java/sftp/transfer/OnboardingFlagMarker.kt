/*
 * Records the SFTP onboarding as shown, under the same key the reader checks, but only when the
 * welcome onboarding flag is absent or false.
 */
package sftp.transfer

import app.di.KeyValueRepository
import com.server.auditor.ssh.client.ui.auth.welcome.domain.WelcomeFlowViewModel

internal class OnboardingFlagMarker(
    private val insensitiveKeyValueRepository: KeyValueRepository,
) {
    // Users who have not gone through the welcome onboarding skip the SFTP onboarding
    fun markOnboardingShownIfNeeded() {
        // A missing welcome flag reads as false and also triggers the write.
        if (!insensitiveKeyValueRepository.getBoolean(WelcomeFlowViewModel.keyPrefOnboarding, false)) {
            val editor = insensitiveKeyValueRepository.edit()
            editor.putBoolean(OnboardingFlagReader.KEY_IS_NEW_SFTP_ONBOARDING_SHOWN, true)
            editor.apply()
        }
    }
}

/*
 * Stores the SFTP onboarding as shown, with no condition, under the key the reader checks, so it
 * is no longer pending.
 */
package sftp.transfer

import app.di.KeyValueRepository

internal class OnboardingFlagWriter(
    private val insensitiveKeyValueRepository: KeyValueRepository,
) {
    fun setOnboardingShown() {
        val editor = insensitiveKeyValueRepository.edit()
        editor.putBoolean(OnboardingFlagReader.KEY_IS_NEW_SFTP_ONBOARDING_SHOWN, true)
        editor.apply()
    }
}

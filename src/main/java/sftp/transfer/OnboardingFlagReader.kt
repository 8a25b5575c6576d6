/*
 * Reports whether the new SFTP onboarding still needs showing. It reads a stored boolean that
 * defaults to false, so a missing key means the onboarding is pending.
 */
package sftp.transfer

import app.di.KeyValueRepository

internal class OnboardingFlagReader(
    private val insensitiveKeyValueRepository: KeyValueRepository,
) {
    fun isOnboardingPending(): Boolean {
        return !insensitiveKeyValueRepository.getBoolean(KEY_IS_NEW_SFTP_ONBOARDING_SHOWN, false)
    }

    companion object {
        const val KEY_IS_NEW_SFTP_ONBOARDING_SHOWN = "key_is_new_sftp_onboarding_shown"
    }
}

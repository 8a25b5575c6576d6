/*
 * The new SFTP onboarding stays pending until the writer marks it shown; the marker marks it only
 * for users who have not been through the welcome onboarding.
 */
package sftp.transfer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.SharedPreferencesKeyValueRepository
import com.server.auditor.ssh.client.ui.auth.welcome.domain.WelcomeFlowViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs the SFTP onboarding flag reader, writer and marker over real SharedPreferences wrapped in a
 * key-value repository. Each test uses its own preferences file, so flags written in one test do
 * not reach the other.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingFlagTest {
    @Test
    fun pendingUntilMarkedShown() {
        val kvr = SharedPreferencesKeyValueRepository(
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("sftp", 0)
        )
        val reader = OnboardingFlagReader(kvr)
        // A fresh file holds no flag, and that reads as pending.
        assertTrue(reader.isOnboardingPending())
        // The writer and the reader share only the repository, so a new writer's change is visible
        // to the existing reader.
        OnboardingFlagWriter(kvr).setOnboardingShown()
        assertFalse(reader.isOnboardingPending())
    }

    @Test
    fun markerSkipsTheSftpOnboardingOnlyWithoutTheWelcomeOnboarding() {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("sftp2", 0)
        val kvr = SharedPreferencesKeyValueRepository(prefs)
        // With the welcome onboarding flag true, the marker must leave the SFTP onboarding
        // pending.
        prefs.edit().putBoolean(WelcomeFlowViewModel.keyPrefOnboarding, true).apply()
        OnboardingFlagMarker(kvr).markOnboardingShownIfNeeded()
        assertTrue(OnboardingFlagReader(kvr).isOnboardingPending())

        // The same file with the welcome flag false makes the marker record the SFTP onboarding as
        // shown.
        prefs.edit().putBoolean(WelcomeFlowViewModel.keyPrefOnboarding, false).apply()
        OnboardingFlagMarker(kvr).markOnboardingShownIfNeeded()
        assertFalse(OnboardingFlagReader(kvr).isOnboardingPending())
    }
}

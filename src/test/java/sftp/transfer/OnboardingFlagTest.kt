/*
 * The new SFTP onboarding stays pending until the writer marks it shown.
 */
package sftp.transfer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.SharedPreferencesKeyValueRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingFlagTest {
    @Test
    fun pendingUntilMarkedShown() {
        val kvr = SharedPreferencesKeyValueRepository(
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("sftp", 0)
        )
        val reader = OnboardingFlagReader(kvr)
        assertTrue(reader.isOnboardingPending())
        OnboardingFlagWriter(kvr).setOnboardingShown()
        assertFalse(reader.isOnboardingPending())
    }
}

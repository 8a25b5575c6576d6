/*
 * The feature switches read from the app's boolean resources.
 */
package app.helpers

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Compares each ResourceFlags switch with the boolean resource it should mirror, read through the
 * application's Resources. This shows the switches come from resources rather than fixed values.
 */
@RunWith(RobolectricTestRunner::class)
class ResourceFlagsTest {

    @Test
    fun flagsFollowTheBoolResources() {
        val resources = ApplicationProvider.getApplicationContext<Context>().resources
        val flags = ResourceFlags()
        assertEquals(resources.getBoolean(R.bool.purchase_dismissed_enable), flags.isPurchaseDismissedEnabled())
        assertEquals(resources.getBoolean(R.bool.ft_unsaved_changes_alert), flags.isUnsavedChangesAlertEnabled())
        // Also pins purchase_dismissed_enable to true under the default test configuration.
        assertEquals(true, flags.isPurchaseDismissedEnabled())
    }
}

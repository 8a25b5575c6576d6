/*
 * Exposes feature switches read as boolean resources from the application's resources, which are
 * fetched once when an instance is created.
 */
package app.helpers

import android.content.res.Resources
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

class ResourceFlags {

    private val resources: Resources = TermiusApplication.G().resources

    fun isPurchaseDismissedEnabled(): Boolean {
        return resources.getBoolean(R.bool.purchase_dismissed_enable)
    }

    fun isUnsavedChangesAlertEnabled(): Boolean {
        return resources.getBoolean(R.bool.ft_unsaved_changes_alert)
    }
}

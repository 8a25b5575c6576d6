/*
 * Reads the environment prefix (empty for production) that link builders put before a host name;
 * a test or staging build stores it in the app's default preferences.
 */
package app.helpers

import android.preference.PreferenceManager
import com.server.auditor.ssh.client.app.TermiusApplication

object SharedPreferencesExtensions {
    const val ENVIRONMENT_PREFIX_KEY = "environment_prefix"

    @JvmStatic
    fun getEnvironmentPrefix(): String =
        PreferenceManager.getDefaultSharedPreferences(TermiusApplication.getAppContext())
            .getString(ENVIRONMENT_PREFIX_KEY, "") ?: ""
}

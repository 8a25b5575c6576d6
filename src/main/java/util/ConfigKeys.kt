/*
 * The part of a configuration that changes which resource a resource URI resolves to, as a key:
 * the night-mode bits of the UI mode.
 */
package util

import android.content.res.Configuration

object ConfigKeys {
    @JvmStatic
    fun configurationKey(configuration: Configuration): String =
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK).toString()
}

/*
 * Records whether the desktop promo step started, under the key DesktopPromoFlowState reads back.
 */
package app.lanvavan.prefs

import app.di.KeyValueRepository

class DesktopPromoWriter(private val insensitiveKeyValueRepository: KeyValueRepository) {
    fun setDesktopPromoStarted(started: Boolean) {
        insensitiveKeyValueRepository.edit().run {
            putBoolean("welcome_flow_step_desktop_promo_started", started)
            apply()
        }
    }
}

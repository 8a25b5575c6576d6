/*
 * Reads the welcome flow's desktop promo flag, which DesktopPromoWriter stores under the same key
 * string.
 */
package app.lanvavan.prefs

import app.di.KeyValueRepository

class DesktopPromoFlowState(private val insensitiveKeyValueRepository: KeyValueRepository) {
    fun isDesktopPromoStarted(): Boolean {
        // A key that was never written reads as false, so the step counts as not started.
        return insensitiveKeyValueRepository.getBoolean(DESKTOP_PROMO_STEP_STARTED, false)
    }

    companion object {
        private const val DESKTOP_PROMO_STEP_STARTED = "welcome_flow_step_desktop_promo_started"
    }
}

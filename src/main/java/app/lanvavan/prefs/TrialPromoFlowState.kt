/*
 * Reads the welcome flow's trial promo flag, which TrialPromoWriter stores under the same key
 * string.
 */
package app.lanvavan.prefs

import app.di.KeyValueRepository

class TrialPromoFlowState(private val insensitiveKeyValueRepository: KeyValueRepository) {
    fun isTrialPromoStarted(): Boolean {
        // A key that was never written reads as false, so the step counts as not started.
        return insensitiveKeyValueRepository.getBoolean(TRIAL_PROMO_STEP_STARTED, false)
    }

    companion object {
        private const val TRIAL_PROMO_STEP_STARTED = "welcome_flow_step_trial_promo_started"
    }
}

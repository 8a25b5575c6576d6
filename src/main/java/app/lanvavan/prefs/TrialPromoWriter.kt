/*
 * Records whether the trial promo step started, under the key TrialPromoFlowState reads back.
 */
package app.lanvavan.prefs

import app.di.KeyValueRepository

class TrialPromoWriter(private val insensitiveKeyValueRepository: KeyValueRepository) {
    fun setTrialPromoStarted(started: Boolean) {
        insensitiveKeyValueRepository.edit().run {
            putBoolean("welcome_flow_step_trial_promo_started", started)
            apply()
        }
    }
}

/*
 * Reads promotion and feature flags as booleans from the key-value repository, each with its own
 * default for a missing key, and records that back-up-and-sync was pressed.
 */
package app.sync2

import android.content.SharedPreferences
import app.di.KeyValueRepository

class PromotionPreferences(
    private val keyValueRepository: KeyValueRepository
) {

    companion object

    fun isMultipleVaultsEnabled(): Boolean {
        return keyValueRepository.getBoolean("AUTHORIZED_FEATURE_MULTIPLE_VAULTS", false)
    }

    fun shouldShowCreateTeamPromo(): Boolean {
        // Unlike the other flags, this one defaults to true, so the promo shows until false is
        // stored under the key.
        return keyValueRepository.getBoolean("authorized_feature_show_create_team_promo", true)
    }

    fun isEnterpriseTrialPromotion(): Boolean {
        return keyValueRepository.getBoolean("key_is_enterprise_trial_promotion", false)
    }

    fun isUpgradeToBusinessViaVaults(): Boolean {
        return keyValueRepository.getBoolean("promotions_upgrade_to_business_via_vaults", false)
    }


    fun markBackUpAndSyncPressed() {
        val editor: SharedPreferences.Editor = keyValueRepository.edit()
        editor.putBoolean("has_user_pressed_back_up_and_sync", true)
        editor.apply()
    }
}

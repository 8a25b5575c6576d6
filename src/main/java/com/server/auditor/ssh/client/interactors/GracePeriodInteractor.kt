/*
 * Remembers for which subscription (personal or team) the user has already dealt with the
 * grace-period screen, in the insensitive key-value storage.
 */
package com.server.auditor.ssh.client.interactors

import app.di.KeyValueRepository
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.ui.graceperiod.data.GracePeriodSubscription

/**
 * Keeps which grace-period subscription was chosen as one string under a single key, so
 * getSubscription reads back exactly what saveSubscription last wrote.
 */
class GracePeriodInteractor(
    private val appStorage: AppStorage,
    private val keyValueRepository: KeyValueRepository
) {

    /**
     * A missing key (default null) or any string other than the two constants reads as null, so
     * nothing saved means no subscription.
     */
    suspend fun getSubscription(): GracePeriodSubscription? =
        when (keyValueRepository.getString(KEY_SUBSCRIPTION, null)) {
            PERSONAL -> GracePeriodSubscription.Personal
            TEAM -> GracePeriodSubscription.Team
            else -> null
        }

    suspend fun saveSubscription(subscription: GracePeriodSubscription) {
        // The when covers both subscription kinds, each with its own string, so every saved value
        // maps back to a subscription on read.
        val value = when (subscription) {
            GracePeriodSubscription.Personal -> PERSONAL
            GracePeriodSubscription.Team -> TEAM
        }
        keyValueRepository.edit().putString(KEY_SUBSCRIPTION, value).apply()
    }

    /**
     * These strings are what getSubscription compares against; changing PERSONAL or TEAM makes
     * values saved earlier read back as null.
     */
    private companion object {
        const val KEY_SUBSCRIPTION = "grace_period_subscription"
        const val PERSONAL = "personal"
        const val TEAM = "team"
    }
}

/*
 * Sends the welcome-flow-passed analytics event once, after NewUserEventWriter has stored the
 * new-user flag and set the pending marker. Both keys are then removed, so later calls do nothing
 * until the writer runs again.
 */
package app.lanvavan.prefs

import app.di.KeyValueRepository
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

class LanvaVanAnalyticsReporter(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val avoAnalytics: AvoAnalytics,
) {
    fun sendPendingWelcomeEvent() {
        if (insensitiveKeyValueRepository.getBoolean(IS_NEED_SEND_WELCOME_PASSED_EVENT, false)) {
            // If the new-user key is missing but the marker is set, the event is reported as a
            // returning user.
            val isNewUser = insensitiveKeyValueRepository.getBoolean(IS_NEW_USER, false)
            avoAnalytics.trackLanvaVanPassed(isNewUser)
            // The keys are removed only after tracking, so a call that fails before this point
            // leaves the event pending.
            insensitiveKeyValueRepository.edit().run {
                remove(IS_NEED_SEND_WELCOME_PASSED_EVENT)
                remove(IS_NEW_USER)
                apply()
            }
        }
    }

    companion object {
        private const val IS_NEED_SEND_WELCOME_PASSED_EVENT = "welcome_flow_is_need_send_passed_event"
        private const val IS_NEW_USER = "welcome_flow_is_new_user_event"
    }
}

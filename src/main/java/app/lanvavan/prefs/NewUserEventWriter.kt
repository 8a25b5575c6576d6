/*
 * Stores the new-user flag and, in the same edit, marks the welcome-passed event as pending for
 * LanvaVanAnalyticsReporter to send.
 */
package app.lanvavan.prefs

import app.di.KeyValueRepository

class NewUserEventWriter(private val insensitiveKeyValueRepository: KeyValueRepository) {
    fun saveNewUserFlag(isNewUser: Boolean) {
        insensitiveKeyValueRepository.edit().run {
            putBoolean("welcome_flow_is_new_user_event", isNewUser)
            putBoolean("welcome_flow_is_need_send_passed_event", true)
            apply()
        }
    }
}

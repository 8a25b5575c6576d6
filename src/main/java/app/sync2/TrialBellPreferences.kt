/*
 * Keeps the trial-bell flags in shared preferences through KeyValueRepository. The bell state can
 * be read once or observed as a Flow built from the repository's observed value. Both paths OR the
 * stored flag with TermiusApplication.shouldAlwaysShowBell(), so a forced bell shows even when the
 * preference is false or missing.
 */
package app.sync2

import androidx.lifecycle.asFlow
import app.helpers.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrialBellPreferences(private val keyValueRepository: KeyValueRepository) {

    fun isEligibleForTrialExtend(): Boolean {
        return keyValueRepository.sharedPreferences.getBoolean(KEY__IS_ELIGIBLE_FOR_TRIAL_EXTEND, false)
    }

    fun shouldShowBell(): Boolean {
        return keyValueRepository.sharedPreferences.getBoolean(KEY__SHOW_BELL, false) || TermiusApplication.shouldAlwaysShowBell()
    }

    fun observeShowBell(): Flow<Boolean> {
        val flow = keyValueRepository.observe(key = KEY__SHOW_BELL, defaultValue = false).asFlow()
        return ShowBellFlow(flow)
    }

    /**
     * Only true is stored; false or null removes the key, so later reads fall back to the default
     * false.
     */
    fun setShowBell(showBell: Boolean?) {
        val editor = keyValueRepository.sharedPreferences.edit()
        if (showBell == true) {
            editor.putBoolean(KEY__SHOW_BELL, showBell)
        } else {
            editor.remove(KEY__SHOW_BELL)
        }
        editor.apply()
    }

    class ShowBellFlow(private val flow: Flow<Boolean>) : Flow<Boolean> {
        // Emits true when the stored flag is set or the application forces the bell to be shown
        class ShowBellCollector(private val collector: FlowCollector<Boolean>): FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                // The forced-bell check runs only when the preference emits a value, so a change
                // to it is seen only on the next emission.
                if (value == true || TermiusApplication.shouldAlwaysShowBell()) {
                    collector.emit(true)
                } else {
                    collector.emit(false)
                }
            }
        }
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(ShowBellCollector(collector))
        }
    }

    companion object {
        private const val KEY__IS_ELIGIBLE_FOR_TRIAL_EXTEND = "is_eligible_for_trial_extend"
        private const val KEY__SHOW_BELL = "show_bell"
    }
}

/*
 * Routes to a flow by the intent's action and closes. The plan-screen action opens the screen the
 * account state stored by the bulk account sync calls for: the end-of-trial waiting-for-payment
 * screen when the expired screen is the trial's, the grace-period screen (for the personal
 * subscription when the account has one, else the team's) when it is the subscription's and the
 * user has not yet dealt with it for that subscription. Flows whose screens are not among the
 * app's sources (backupAndSyncFlow) open nothing.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.GracePeriodInteractor
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity.NavigationDestination
import com.server.auditor.ssh.client.ui.graceperiod.data.GracePeriodSubscription
import kotlinx.coroutines.launch

class NavigationRouterActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            if (intent.action == ACTION_PLAN_SCREEN) openForAccountState(this@NavigationRouterActivity)
            finish()
        }
    }

    companion object {
        const val ACTION_PLAN_SCREEN = "planScreenFlow"

        suspend fun destinationForAccountState(): NavigationDestination? {
            val storage = TermiusStorage.getInstance()
            val repository = storage.insensitiveKeyValueRepository
            return when (repository.getString("expired_screen_type", null)) {
                "trial" -> NavigationDestination.EndOfTrialWaitingForPayment
                "subscription" -> {
                    val subscription = if (repository.getBoolean("key_account_has_personal_subscription", false)) {
                        GracePeriodSubscription.Personal
                    } else {
                        GracePeriodSubscription.Team
                    }
                    val handled = GracePeriodInteractor(storage, repository).getSubscription()
                    if (handled == subscription) null else NavigationDestination.GracePeriod(subscription)
                }
                else -> null
            }
        }

        suspend fun openForAccountState(context: Context) {
            destinationForAccountState()?.let { NavigationPopUpWhenLargeActivity.start(context, it) }
        }
    }
}

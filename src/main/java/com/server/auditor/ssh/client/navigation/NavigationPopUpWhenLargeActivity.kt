/*
 * Hosts one navigation destination, given as a parcelable extra by start: the grace-period screen
 * and the end-of-trial waiting-for-payment screen, and the promo and team-vault flows the app
 * opens by destination. A destination whose screens are not among the app's sources closes at
 * once.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.chooseplan.flow.LocalEndOfTrialNavigator
import com.server.auditor.ssh.client.billing.BillingApi
import com.server.auditor.ssh.client.ui.chooseplan.data.EndOfTrialPaymentActions
import com.server.auditor.ssh.client.ui.chooseplan.domain.EndOfTrialWaitingForPaymentViewModel
import com.server.auditor.ssh.client.ui.graceperiod.data.GracePeriodSubscription
import com.server.auditor.ssh.client.ui.graceperiod.domain.GracePeriodScreenViewModel
import com.server.auditor.ssh.client.ui.graceperiod.presentation.GracePeriodScreen
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import tallano.EndOfTrialWaitingForPaymentScreen

class NavigationPopUpWhenLargeActivity : ComponentActivity() {

    sealed interface NavigationDestination : Parcelable {
        @Parcelize
        data object BusinessVaultsPromoFlow : NavigationDestination

        @Parcelize
        data class SetupTeamVaultFlow(val start: SetupTeamVaultFlowStartDestination) : NavigationDestination

        @Parcelize
        data class GracePeriod(val subscription: GracePeriodSubscription) : NavigationDestination

        @Parcelize
        data object EndOfTrialWaitingForPayment : NavigationDestination
    }

    sealed interface SetupTeamVaultFlowStartDestination : Parcelable {
        @Parcelize
        data class Onboarding(val hostIds: List<Long>, val selection: Set<Long>) : SetupTeamVaultFlowStartDestination
    }

    /** The waiting screen's flow: close it, or close it once the stored account state no longer calls for it. */
    private val endOfTrialActions = object : EndOfTrialPaymentActions {
        override fun closeConnectionFlow() = finish()

        override fun refreshRenewableSubscription() {
            lifecycleScope.launch {
                if (NavigationRouterActivity.destinationForAccountState() != NavigationDestination.EndOfTrialWaitingForPayment) {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (val destination = IntentCompat.getParcelableExtra(intent, EXTRA_DESTINATION, NavigationDestination::class.java)) {
            is NavigationDestination.GracePeriod -> setContent {
                val viewModel = viewModel { GracePeriodScreenViewModel(application, destination.subscription) }
                GracePeriodScreen(
                    screenActionFlow = viewModel.screenActionFlow,
                    onUpdateDetailsClick = viewModel::onUpdateDetailsClick,
                    onDoItLaterClick = viewModel::onDoItLaterClick,
                    onBackClick = viewModel::onBackClick,
                    onCloseRequest = ::finish
                )
            }

            NavigationDestination.EndOfTrialWaitingForPayment -> setContent {
                val viewModel = viewModel { EndOfTrialWaitingForPaymentViewModel(BillingApi.create()) }
                CompositionLocalProvider(LocalEndOfTrialNavigator provides endOfTrialActions) {
                    EndOfTrialWaitingForPaymentScreen(viewModel, onCloseFlowRequest = ::finish)
                }
            }

            else -> finish()
        }
    }

    companion object {
        private const val EXTRA_DESTINATION = "navigation_destination"

        fun start(context: Context, destination: NavigationDestination) {
            val intent = Intent(context, NavigationPopUpWhenLargeActivity::class.java)
                .putExtra(EXTRA_DESTINATION, destination)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

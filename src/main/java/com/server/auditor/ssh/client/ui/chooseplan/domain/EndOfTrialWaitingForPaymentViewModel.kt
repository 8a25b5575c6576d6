/*
 * Runs the waiting-for-payment screen shown after the user was sent to the account page to pay
 * at the end of the trial. Until the store reports a purchased subscription it asks the flow,
 * every refresh interval, to refresh the renewable subscription; once one is reported it closes
 * the flow. The back, close and back-to-plans clicks leave the screen, and the link opens the
 * account page in the browser.
 */
package com.server.auditor.ssh.client.ui.chooseplan.domain

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chooseplan.flow.PaymentFlowEvent
import com.server.auditor.ssh.client.billing.BillingApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class EndOfTrialWaitingForPaymentViewModel(
    private val billingApi: BillingApi,
    private val refreshIntervalMillis: Long = REFRESH_INTERVAL_MILLIS
) : ViewModel() {

    private val screenActionChannel = Channel<PaymentFlowEvent>(Channel.BUFFERED)
    val screenActionFlow: Flow<PaymentFlowEvent> = screenActionChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            while (true) {
                delay(refreshIntervalMillis)
                if (billingApi.queryPurchasedSubscriptions().isNotEmpty()) {
                    screenActionChannel.send(PaymentFlowEvent.Close)
                    break
                }
                screenActionChannel.send(PaymentFlowEvent.Refresh)
            }
        }
    }

    fun onBackClick() {
        send(PaymentFlowEvent.Back)
    }

    fun onUrlClick() {
        send(PaymentFlowEvent.OpenBrowser(ACCOUNT_PAGE_URL))
    }

    fun onBackToPlansClick() {
        send(PaymentFlowEvent.Back)
    }

    private fun send(event: PaymentFlowEvent) {
        viewModelScope.launch { screenActionChannel.send(event) }
    }

    private companion object {
        const val ACCOUNT_PAGE_URL = "https://account.example/"
        const val REFRESH_INTERVAL_MILLIS = 5_000L
    }
}

/*
 * Runs the grace-period screen by watching the bulk account sync result and handling the user's
 * choices, saving the screen's subscription and sending navigation actions. Actions go through a
 * buffered channel that the UI collects as a flow. The sync observer is registered in init and
 * removed in onCleared. Analytics calls run in child coroutines, so they never hold up saving or
 * navigation.
 */
package com.server.auditor.ssh.client.ui.graceperiod.domain

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.interactors.GracePeriodInteractor
import com.server.auditor.ssh.client.ui.graceperiod.data.GracePeriodSubscription
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

import screenactions.ScreenAction

class GracePeriodScreenViewModel(
    application: Application,
    private val gracePeriodSubscription: GracePeriodSubscription
) : AndroidViewModel(application) {

    private val torsanoStorage = AppStorage.getInstance()
    private val avoAnalytics = AvoAnalytics.getInstance()
    private val gracePeriodInteractor = GracePeriodInteractor(
        torsanoStorage,
        torsanoStorage.getInsensitiveKeyValueRepository()
    )
    private val bulkAccountLiveData: LiveData<String> = torsanoStorage.getBulkAccountResult()
    /**
     * Only the exact result "success" triggers the sync handler, and any other value is ignored.
     */
    private val bulkAccountObserver = Observer<String> { authResult ->
        if (authResult == "success") {
            onBulkAccountSynced()
        }
    }
    /**
     * BUFFERED lets send queue actions without suspending while nothing collects, and
     * receiveAsFlow hands each action to a single collector once.
     */
    private val screenActionChannel = Channel<ScreenAction>(Channel.BUFFERED)
    val screenActionFlow = screenActionChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            launch {
                avoAnalytics.trackBulkAccountReady()
            }
            // observeForever has no lifecycle owner, so the observer stays active until onCleared
            // removes it, and viewModelScope runs on the main dispatcher, which observeForever
            // needs.
            bulkAccountLiveData.observeForever(bulkAccountObserver)
        }
    }

    override fun onCleared() {
        bulkAccountLiveData.removeObserver(bulkAccountObserver)
        super.onCleared()
    }

    private fun onBulkAccountSynced() {
        viewModelScope.launch {
            val subscription = gracePeriodInteractor.getSubscription()
            // If a subscription is already stored, nothing is saved and the screen stays open.
            if (subscription != null) return@launch
            gracePeriodInteractor.saveSubscription(gracePeriodSubscription)
            screenActionChannel.send(ScreenAction.Close)
        }
    }

    fun onUpdateDetailsClick() {
        viewModelScope.launch {
            launch {
                avoAnalytics.trackUpdateDetails()
            }
            gracePeriodInteractor.saveSubscription(gracePeriodSubscription)
            val apiKey = torsanoStorage.getApiKey()
            // The API key's username is used as the email, so a missing key leads to the no-email
            // link.
            val billingUrl = prepareBillingURL(apiKey?.username)
            // OpenBilling is sent before Close, so a collector handles the link first.
            screenActionChannel.send(ScreenAction.OpenBilling(billingUrl))
            screenActionChannel.send(ScreenAction.Close)
        }
    }

    fun onBackClick() {
        viewModelScope.launch {
            screenActionChannel.send(ScreenAction.Close)
        }
    }

    fun onDoItLaterClick() {
        viewModelScope.launch {
            launch {
                avoAnalytics.trackDoItLater()
            }
            gracePeriodInteractor.saveSubscription(gracePeriodSubscription)
            screenActionChannel.send(ScreenAction.Close)
        }
    }

    private fun prepareBillingURL(email: String?): String {
        return if (email.isNullOrBlank()) {
            getApplication<Application>().getString(
                R.string.billing_address_no_email,
                "https://account.billing.example/"
            )
        } else {
            getApplication<Application>().getString(
                R.string.billing_address_with_email,
                "https://account.billing.example/",
                Uri.encode(email)
            )
        }
    }
}

/*
 * I2 (the view model), waiting for the storage classes: move to src/test/java once
 * GracePeriodScreenViewModel and GracePeriodInteractor leave the exclude list. Update details
 * saves and opens billing then closes, later saves and closes, back closes, and a successful bulk
 * account sync saves and closes unless a subscription is already saved.
 */
package com.server.auditor.ssh.client.ui.graceperiod

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.interactors.GracePeriodInteractor
import com.server.auditor.ssh.client.ui.graceperiod.data.GracePeriodSubscription
import com.server.auditor.ssh.client.ui.graceperiod.domain.GracePeriodScreenViewModel
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screenactions.ScreenAction

@RunWith(RobolectricTestRunner::class)
class GracePeriodScreenViewModelTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val storage = AppStorage.getInstance()
    private val interactor = GracePeriodInteractor(storage, storage.getInsensitiveKeyValueRepository())

    @Before
    fun clearStorage() {
        storage.getInsensitiveKeyValueRepository().edit().clear().commit()
        (storage.getBulkAccountResult() as MutableLiveData<String?>).value = null
    }

    private fun actions(viewModel: GracePeriodScreenViewModel, count: Int): List<ScreenAction>? {
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { withTimeoutOrNull(1_000) { viewModel.screenActionFlow.take(count).toList() } }
    }

    private fun saved() = runBlocking { interactor.getSubscription() }

    @Test
    fun updateDetailsSavesOpensBillingAndCloses() {
        val viewModel = GracePeriodScreenViewModel(app, GracePeriodSubscription.Team)
        viewModel.onUpdateDetailsClick()
        assertEquals(
            listOf(ScreenAction.OpenBilling("https://account.billing.example/"), ScreenAction.Close),
            actions(viewModel, 2)
        )
        assertEquals(GracePeriodSubscription.Team, saved())
    }

    @Test
    fun laterSavesAndClosesAndBackCloses() {
        val viewModel = GracePeriodScreenViewModel(app, GracePeriodSubscription.Personal)
        viewModel.onBackClick()
        assertEquals(listOf(ScreenAction.Close), actions(viewModel, 1))
        assertNull(saved())
        viewModel.onDoItLaterClick()
        assertEquals(listOf(ScreenAction.Close), actions(viewModel, 1))
        assertEquals(GracePeriodSubscription.Personal, saved())
    }

    @Test
    fun successfulSyncClosesOnlyWhenNothingIsSaved() {
        val result = storage.getBulkAccountResult() as MutableLiveData<String>
        val viewModel = GracePeriodScreenViewModel(app, GracePeriodSubscription.Personal)
        shadowOf(Looper.getMainLooper()).idle()
        result.value = "failed"
        result.value = "success"
        assertEquals(listOf(ScreenAction.Close), actions(viewModel, 1))
        assertEquals(GracePeriodSubscription.Personal, saved())

        val second = GracePeriodScreenViewModel(app, GracePeriodSubscription.Team)
        shadowOf(Looper.getMainLooper()).idle()
        result.value = "success"
        assertNull(actions(second, 1))
        assertEquals(GracePeriodSubscription.Personal, saved())
    }
}

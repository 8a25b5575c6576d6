/*
 * The grace-period screen's choices and the back button reach their callbacks, and the
 * view model's actions open the billing page and close the screen; updating details stores the
 * choice and links the billing page with the account e-mail.
 */
package com.server.auditor.ssh.client.ui.graceperiod

import android.os.Looper
import androidx.activity.ComponentActivity
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.interactors.GracePeriodInteractor
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.ui.graceperiod.data.GracePeriodSubscription
import com.server.auditor.ssh.client.ui.graceperiod.domain.GracePeriodScreenViewModel
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.server.auditor.ssh.client.ui.graceperiod.presentation.GracePeriodScreen
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screenactions.ScreenAction

/**
 * The screen is composed straight into a plain ComponentActivity, so the test drives the
 * composable and its view model without the app's navigation.
 */
@RunWith(RobolectricTestRunner::class)
class GracePeriodScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun choicesAndBackReachTheirCallbacksAndActionsAreCarriedOut() {
        // Every callback and the URI handler append to the same list, so the one assertion checks
        // both which paths fire and in what order.
        val events = mutableListOf<String>()
        // A buffered channel lets trySend succeed with no collector waiting, and receiveAsFlow
        // hands each action to the screen once.
        val actions = Channel<ScreenAction>(Channel.BUFFERED)
        val uriHandler = object : UriHandler {
            override fun openUri(uri: String) { events += uri }
        }
        compose.setContent {
            // The URI handler is replaced, so OpenBilling records its link instead of launching a
            // browser.
            CompositionLocalProvider(LocalUriHandler provides uriHandler) {
                GracePeriodScreen(
                    screenActionFlow = actions.receiveAsFlow(),
                    onUpdateDetailsClick = { events += "update" },
                    onDoItLaterClick = { events += "later" },
                    onBackClick = { events += "back" },
                    onCloseRequest = { events += "closed" }
                )
            }
        }
        compose.onNodeWithText("Update details").performClick()
        compose.onNodeWithText("Do it later").performClick()
        // The back press goes through the activity's dispatcher on the UI thread, so it reaches
        // the screen's own back handling, which must call onBackClick.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        actions.trySend(ScreenAction.OpenBilling("https://account.billing.example/"))
        actions.trySend(ScreenAction.Close)
        // Waiting for idle lets the screen collect both queued actions before the events are
        // compared.
        compose.waitForIdle()
        assertEquals(
            listOf("update", "later", "back", "https://account.billing.example/", "closed"),
            events
        )
    }
    @Test
    fun updateDetailsStoresTheChoiceAndOpensBillingWithTheAccountEmail() {
        val storage = AppStorage.getInstance()
        // The e-mail holds + and @, so the expected link shows them encoded as %2B and %40.
        storage.setApiKey(ApiKey("a+b@example.com", "k"))
        val vm = GracePeriodScreenViewModel(compose.activity.application, GracePeriodSubscription.Team)
        vm.onUpdateDetailsClick()
        // Idling the main looper runs the work the click posted there before the flow is read.
        shadowOf(Looper.getMainLooper()).idle()
        // take(2) ends collection after two actions, so toList returns even if the flow stays
        // open.
        val actions = runBlocking { vm.screenActionFlow.take(2).toList() }
        assertEquals(
            listOf(ScreenAction.OpenBilling("https://account.billing.example/?email=a%2Bb%40example.com"), ScreenAction.Close),
            actions
        )
        // A new interactor over the same storage reads back Team, which shows the choice was
        // stored and not only held in the view model.
        val interactor = GracePeriodInteractor(storage, storage.getInsensitiveKeyValueRepository())
        assertEquals(GracePeriodSubscription.Team, runBlocking { interactor.getSubscription() })
        // Clearing the API key keeps this account from leaking into later tests that use the same
        // storage.
        storage.setApiKey(null)
    }
}

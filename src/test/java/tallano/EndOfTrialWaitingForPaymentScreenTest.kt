/*
 * The waiting-for-payment screen with its view model: back and back-to-plans leave through the
 * caller, the link opens the account page (a toast when no browser can), the screen keeps asking
 * for a subscription refresh while the store stand-in answers unpaid, and closes the flow once a
 * test marks the purchase.
 */
package tallano

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.chooseplan.flow.LocalEndOfTrialNavigator
import com.server.auditor.ssh.client.billing.BillingApi
import com.server.auditor.ssh.client.ui.chooseplan.data.EndOfTrialPaymentActions
import com.server.auditor.ssh.client.ui.chooseplan.domain.EndOfTrialWaitingForPaymentViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import storebilling.StoreBilling
import storebilling.StorePurchase
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Drives the waiting-for-payment screen and its view model with fake navigation actions, a fake
 * URI handler and a fake store. All three append to one events list, so each test checks both
 * which actions happened and in what order. The view model polls the billing store every second.
 * Each poll either asks for a subscription refresh or, once a purchase exists, closes the
 * connection flow. The tests step the main looper a second at a time to drive these polls.
 */
@RunWith(RobolectricTestRunner::class)
class EndOfTrialWaitingForPaymentScreenTest {

    @get:Rule
    val compose = createComposeRule()

    private val events = mutableListOf<String>()
    /**
     * When set, the URI handler throws, which makes the view model fall back to a toast.
     */
    private var failBrowser = false

    private val actions = object : EndOfTrialPaymentActions {
        override fun closeConnectionFlow() { events += "close" }
        override fun refreshRenewableSubscription() { events += "refresh" }
    }
    private val uriHandler = object : UriHandler {
        override fun openUri(uri: String) {
            if (failBrowser) throw IllegalStateException("no browser")
            events += uri
        }
    }

    // The store the billing client asks: unpaid until the test buys a subscription in it.
    private val purchases = CopyOnWriteArrayList<StorePurchase>()
    /**
     * The purchases list is copy-on-write, so the test can add a purchase while the store may be
     * reading it.
     */
    private val store = object : StoreBilling() {
        override fun queryPurchases() = purchases.toList()
    }

    private fun show(): EndOfTrialWaitingForPaymentViewModel {
        // The 1-second interval matches the 1-second looper steps the refresh test takes.
        val viewModel = EndOfTrialWaitingForPaymentViewModel(BillingApi(store), refreshIntervalMillis = 1_000)
        compose.setContent {
            CompositionLocalProvider(
                LocalEndOfTrialNavigator provides actions,
                LocalUriHandler provides uriHandler
            ) {
                // Both "Back to plans" and the Close icon go through this callback, so each one
                // adds "back".
                EndOfTrialWaitingForPaymentScreen(viewModel, onCloseFlowRequest = { events += "back" })
            }
        }
        return viewModel
    }

    @Test
    fun backAndBackToPlansLeaveAndTheLinkOpensTheAccountPage() {
        val viewModel = show()
        compose.onNodeWithText("Waiting for your payment").assertExists()
        compose.onNodeWithText("Back to plans").performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        // The link is opened through the view model, and the URI handler receives the account page
        // address.
        viewModel.onUrlClick()
        compose.waitForIdle()
        assertEquals(listOf("back", "back", "https://account.example/"), events)

        failBrowser = true
        viewModel.onUrlClick()
        compose.waitForIdle()
        assertEquals("Could not open the browser", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshesWhileUnpaidAndClosesOncePaid() {
        show()
        // Two 1-second ticks with no purchase give exactly two refresh requests.
        repeat(2) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
            compose.waitForIdle()
        }
        assertEquals(listOf("refresh", "refresh"), events)

        purchases += StorePurchase("ProMonthly", "token")
        // The first tick after the purchase closes the flow instead of refreshing. The following
        // five seconds add no more events, so polling has stopped.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        compose.waitForIdle()
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        compose.waitForIdle()
        assertEquals(listOf("refresh", "refresh", "close"), events)
    }
}

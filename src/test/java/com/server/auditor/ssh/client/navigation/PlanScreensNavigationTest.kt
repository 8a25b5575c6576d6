/*
 * From the app's start, the terminal screen opens the plan screen the stored account state
 * calls for (grace period for an expired subscription, waiting for payment for an expired trial)
 * in the navigation host, whose choices close it.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.GracePeriodInteractor
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.server.auditor.ssh.client.ui.graceperiod.data.GracePeriodSubscription
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlanScreensNavigationTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val storage get() = TermiusStorage.getInstance()

    /**
     * commit, unlike apply, writes synchronously, so both values are stored before the terminal
     * screen is built and reads the account state.
     */
    private fun startWithExpiredScreen(type: String): Intent {
        storage.insensitiveKeyValueRepository.edit().putString("expired_screen_type", type)
            .putBoolean("key_account_has_personal_subscription", true).commit()
        val terminal = Robolectric.buildActivity(TerminalActivity::class.java).setup().get()
        // Idling runs the posted work through which the terminal screen starts the plan screen.
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric only records the started intent. The test checks its target and hands it
        // back for ActivityScenario to launch.
        val next = shadowOf(terminal).nextStartedActivity
        assertEquals(NavigationPopUpWhenLargeActivity::class.java.name, next.component!!.className)
        return next
    }

    /**
     * After the compose hierarchy is idle, the plan screen's activity must be finishing.
     */
    private fun assertClosed(scenario: ActivityScenario<NavigationPopUpWhenLargeActivity>) {
        compose.waitForIdle()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun expiredSubscriptionOpensGracePeriodWhoseLaterChoiceIsStored() {
        ActivityScenario.launch<NavigationPopUpWhenLargeActivity>(startWithExpiredScreen("subscription")).use {
            compose.onNodeWithText("Do it later").performClick()
            assertClosed(it)
        }
        // A new interactor reads the stored state back. Personal follows from
        // key_account_has_personal_subscription having been set to true.
        val interactor = GracePeriodInteractor(storage, storage.insensitiveKeyValueRepository)
        assertEquals(GracePeriodSubscription.Personal, runBlocking { interactor.getSubscription() })
    }

    @Test
    fun expiredTrialOpensTheWaitingScreenWhoseBackCloses() {
        ActivityScenario.launch<NavigationPopUpWhenLargeActivity>(startWithExpiredScreen("trial")).use {
            // For an expired trial, the plan screen is the one titled "Waiting for your payment".
            compose.onNodeWithText("Waiting for your payment").assertExists()
            compose.onNodeWithText("Back to plans").performClick()
            assertClosed(it)
        }
    }
}

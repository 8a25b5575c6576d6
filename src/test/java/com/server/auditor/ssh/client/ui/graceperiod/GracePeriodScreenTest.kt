/*
 * I2 (the screen): the grace-period choices and the back button reach their callbacks, and the
 * view model's actions open the billing page and close the screen.
 */
package com.server.auditor.ssh.client.ui.graceperiod

import androidx.activity.ComponentActivity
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

@RunWith(RobolectricTestRunner::class)
class GracePeriodScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun choicesAndBackReachTheirCallbacksAndActionsAreCarriedOut() {
        val events = mutableListOf<String>()
        val actions = Channel<ScreenAction>(Channel.BUFFERED)
        val uriHandler = object : UriHandler {
            override fun openUri(uri: String) { events += uri }
        }
        compose.setContent {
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
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        actions.trySend(ScreenAction.OpenBilling("https://account.billing.example/"))
        actions.trySend(ScreenAction.Close)
        compose.waitForIdle()
        assertEquals(
            listOf("update", "later", "back", "https://account.billing.example/", "closed"),
            events
        )
    }
}

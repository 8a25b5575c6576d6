/*
 * The grace-period screen: the subscription's payment failed, and the user can update the payment
 * details (the billing page opens in the browser) or do it later. Clicks and the back button go to
 * the view model's callbacks; its screen actions come back here and open the billing page or close
 * the screen through onCloseRequest.
 */
package com.server.auditor.ssh.client.ui.graceperiod.presentation

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ap.AppDimensions
import bp.TertiaryButtonAuto
import com.server.auditor.ssh.client.R
import cr.ActionFlowEffects
import cr.trySafeStartActivity
import kotlinx.coroutines.flow.Flow
import screenactions.ScreenAction
import tallano.TopBar
import theme.AppTheme
import xo.EndOfTrialContainer

/**
 * Clicks and the system back button reach the view model only through the four callbacks. The
 * screen's own effects come back as ScreenAction values on screenActionFlow.
 */
@Composable
fun GracePeriodScreen(
    screenActionFlow: Flow<ScreenAction>,
    onUpdateDetailsClick: () -> Unit,
    onDoItLaterClick: () -> Unit,
    onBackClick: () -> Unit,
    onCloseRequest: () -> Unit
) {
    // The context and URI handler are read here, during composition, so that the action handler
    // below can use them when an action arrives.
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Each action on screenActionFlow goes to this handler. Close calls onCloseRequest, and
    // OpenBilling tries to open its url.
    ActionFlowEffects(screenActionFlow) {
        when (it) {
            ScreenAction.Close -> onCloseRequest()
            is ScreenAction.OpenBilling -> uriHandler.trySafeStartActivity(it.url) {
                Toast.makeText(context, R.string.message_could_not_open_browser, Toast.LENGTH_SHORT).show()
            }
        }
    }
    // System back and the top bar's close both call onBackClick. Either way the view model decides
    // what happens, and the screen closes only when a Close action comes back.
    BackHandler(onBack = onBackClick)
    EndOfTrialContainer(
        topBar = { TopBar(onCloseClick = onBackClick) },
        bottomBar = {
            Column(
                modifier = Modifier
                    .padding(horizontal = AppDimensions.GapXMedium)
                    .padding(bottom = AppDimensions.Offset24)
            ) {
                // This button only forwards the click. The billing page opens only when the view
                // model answers with an OpenBilling action.
                Button(onClick = onUpdateDetailsClick, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.grace_period_update_details))
                }
                // Like the button above, "do it later" only forwards the click. Any closing comes
                // back through the action flow.
                TertiaryButtonAuto(onClick = onDoItLaterClick, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.grace_period_do_it_later))
                }
            }
        },
        body = {
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = AppDimensions.GapXMedium),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.grace_period_title),
                    style = AppTheme.typography.title,
                    color = AppTheme.colors.textColor,
                    textAlign = TextAlign.Center
                )
                // An 8 dp gap separates the centred title from the message below it.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.grace_period_message),
                    style = AppTheme.typography.body,
                    color = AppTheme.colors.textColor,
                    textAlign = TextAlign.Center
                )
            }
        }
    )
}

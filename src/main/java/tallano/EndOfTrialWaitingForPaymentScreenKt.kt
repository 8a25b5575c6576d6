/*
 * Shows the screen a user sees while an end-of-trial purchase is waiting for payment: a loading
 * indicator, a notice, a link to finish buying, and a way back to the plans.
 * EndOfTrialWaitingForPaymentScreen connects the view model to the UI in two directions. User
 * actions in ScreenContent go only to view model callbacks. The view model's screenActionFlow
 * sends PaymentFlowEvent values back, and they become navigation, a browser launch or a
 * subscription refresh. ScreenContent builds the layout from EndOfTrialContainer, with TopBar,
 * BottomBar and a scrollable body.
 */
package tallano

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import ap.AppDimensions
import bp.LoadingIndicator
import bp.TertiaryButtonAuto
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ui.chooseplan.domain.EndOfTrialWaitingForPaymentViewModel
import cr.ActionFlowEffects
import cr.trySafeStartActivity
import theme.AppTheme
import app.helpers.appendSpace
import java.net.URL
import xo.EndOfTrialContainer
import app.chooseplan.flow.LocalEndOfTrialNavigator
import app.chooseplan.flow.PaymentFlowEvent

/**
 * Entry composable for the waiting state. Local context, the URI handler and the end-of-trial
 * navigator are read once per composition so the event handler below can reach them.
 */
@Composable
fun EndOfTrialWaitingForPaymentScreen(
    viewModel: EndOfTrialWaitingForPaymentViewModel,
    onCloseFlowRequest: () -> Unit
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val actions = LocalEndOfTrialNavigator.current

    // Every event the view model sends through screenActionFlow is sent to exactly one branch
    // here. Side effects therefore happen only in response to view model events, and never
    // straight from a click.
    ActionFlowEffects(viewModel.screenActionFlow) {
        when (it) {
            // Back leaves through the caller's onCloseFlowRequest. Close goes through the shared
            // navigator instead, so each one ends the flow in a different place.
            PaymentFlowEvent.Back -> {
                onCloseFlowRequest()
            }

            PaymentFlowEvent.Close -> {
                actions.closeConnectionFlow()
            }

            is PaymentFlowEvent.OpenBrowser -> {
                // The URL comes from the event and not from the visible link text. The trailing
                // lambda shows a short toast as the fallback for trySafeStartActivity.
                uriHandler.trySafeStartActivity(it.url) {
                    Toast.makeText(
                        context,
                        R.string.message_could_not_open_browser,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Refresh does not change anything on this screen. It only asks the navigator to
            // refresh the renewable subscription.
            PaymentFlowEvent.Refresh -> {
                actions.refreshRenewableSubscription()
            }
        }
    }
    // The screen is given method references only. Each click calls the view model, and any result
    // comes back as one of the events handled above.
    ScreenContent(
        onBackClick = viewModel::onBackClick,
        onUrlClick = viewModel::onUrlClick,
        onBackToPlansClick = viewModel::onBackToPlansClick
    )
}

@Composable
private fun BackToPlansButton(
    onBackToPlansClick: () -> Unit,
    modifier: Modifier
) {
    // Tertiary-style button whose width comes entirely from the caller's modifier. BottomBar
    // passes fillMaxWidth.
    TertiaryButtonAuto(
        onClick = onBackToPlansClick,
        modifier = modifier
    ) {
        Text(text = stringResource(R.string.back_to_plans))
    }
}

@Composable
private fun BottomBar(onBackToPlansClick: () -> Unit) {
    // Gives the button horizontal insets of GapXMedium and a bottom inset of Offset24 so it sits
    // clear of the screen edges.
    Column(
        modifier = Modifier
            .padding(horizontal = AppDimensions.GapXMedium)
            .padding(bottom = AppDimensions.Offset24)
    ) {
        BackToPlansButton(
            onBackToPlansClick = onBackToPlansClick,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ScreenContent(
    onBackClick: () -> Unit,
    onUrlClick: () -> Unit,
    onBackToPlansClick: () -> Unit
) {
    // The system back gesture and the top bar close button both use onBackClick, so the two ways
    // out behave the same.
    BackHandler(onBack = onBackClick)
    val scrollState = rememberScrollState()
    // EndOfTrialContainer places the top bar, bottom bar and body. Only the body scrolls, through
    // the remembered scrollState.
    EndOfTrialContainer(
        topBar = {
            TopBar(onCloseClick = onBackClick)
        },
        bottomBar = {
            BottomBar(onBackToPlansClick = onBackToPlansClick)
        },
        body = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This weighted spacer is paired with the one at the end of the column to frame
                // the indicator and text from both sides.
                Spacer(modifier = Modifier.weight(1f))
                LoadingIndicator()
                Spacer(modifier = Modifier.height(30.dp))
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    text = stringResource(id = R.string.waiting_for_your_payment),
                    style = AppTheme.typography.bodyStrong,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = buildAnnotatedString {
                        // Lead text comes from a resource. appendSpace separates it from the link
                        // so the two do not run together.
                        append(stringResource(id = R.string.complete_the_purchase_on))
                        appendSpace()
                        // A Clickable annotation opens no URL by itself. Tapping calls onUrlClick,
                        // and the browser opens only when the view model sends OpenBrowser. The
                        // tag just names the annotation, and the span style draws it underlined in
                        // the link color.
                        withLink(
                            LinkAnnotation.Clickable(
                                tag = "complete_purchase_link_tag",
                                styles = TextLinkStyles(
                                    style = SpanStyle(
                                        color = AppTheme.colors.linkColor,
                                        textDecoration = TextDecoration.Underline
                                    )
                                ),
                                linkInteractionListener = { onUrlClick() }
                            )
                        ) {
                            // Only the host part of the account page is shown as the link text
                            append(URL("https://account.example/").host)
                        }
                        // Closing period added after the link so it is not part of the clickable
                        // span.
                        append(".")
                    },
                    color = AppTheme.colors.textColor,
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.weight(1f))
            }
        }
    )
}

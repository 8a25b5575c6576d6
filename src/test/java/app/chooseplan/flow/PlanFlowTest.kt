/*
 * The plan flow's pricing mapped and cached through its DataStore (a corrupt file reads as
 * empty pricing), the card matchers, the billing URL period and the pending-action route stack.
 */
package app.chooseplan.flow

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.server.auditor.ssh.client.ui.chooseplan.data.ChoosePlanSubscriptionTerm
import com.server.auditor.ssh.client.ui.chooseplan.data.CurrenciesPricingResponse
import com.server.auditor.ssh.client.ui.chooseplan.data.PerformTeamPendingActionRoute
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionPricingResponse
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionsPricing
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionsPricingResponse
import com.server.auditor.ssh.client.ui.domain.BillingPurchaseUrlPeriod
import java.io.File
import java.util.Currency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pricing.PriceInfo

@RunWith(RobolectricTestRunner::class)
class PlanFlowTest {

    private fun plan(month: Double, year: Double) = SubscriptionPricingResponse(
        yearPricing = CurrenciesPricingResponse(year),
        monthPricing = CurrenciesPricingResponse(month)
    )

    @Test
    fun pricingIsMappedAndCachedAndACorruptCacheReadsAsEmpty() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The corrupt file is written before the DataStore is first read, at the path it reads
        // from.
        File(context.filesDir, "datastore").mkdirs()
        File(context.filesDir, "datastore/subscriptions_pricing.json").writeText("{not json")
        val store = context.subscriptionsPricingDataStore
        // The unreadable file reads as default, empty pricing instead of failing.
        assertEquals(SubscriptionsPricing(), store.data.first())

        // Going by the assertion below, the third plan is pro, with 5 a month and 50 a year.
        val response = SubscriptionsPricingResponse(plan(10.0, 100.0), plan(15.0, 150.0), plan(5.0, 50.0))
        store.updateData { response.toSubscriptionsPricing(1234L) }
        val cached = store.data.first()
        // The timestamp passed to toSubscriptionsPricing is stored with the mapped pricing.
        assertEquals(1234L, cached.lastSuccessPricingFetchTimestamp)
        assertEquals("USD", cached.businessPricing.yearPricing.currencyCode)
        // Pro pricing comes out in USD, month amount first: 5.0 and 50.0.
        assertEquals(PriceInfo(Currency.getInstance("USD"), 5.0, 50.0), cached.proPricing.toPriceInfo())
        val text = File(context.filesDir, "datastore/subscriptions_pricing.json").readText()
        // What the store wrote to the file decodes through the serializer to the same cached
        // value.
        assertEquals(cached, SubscriptionsPricingSerializer.readFrom(text.byteInputStream()))
    }

    @Test
    fun cardsMatchTheirPlanOnly() {
        val cards = listOf(
            ChoosePlanCardModel.ChoosePlanStarterCardModel("0"),
            ChoosePlanCardModel.ChoosePlanProCardModel(Pricing("5", "50"), ""),
            ChoosePlanCardModel.ChoosePlanTeamCardModel(Pricing("10", "100"), ""),
            ChoosePlanCardModel.ChoosePlanBusinessCardModel(Pricing("15", "150"), "")
        )
        val plans = listOf(PlanOption.Starter, PlanOption.Pro, PlanOption.Team, PlanOption.Business)
        // Cards and plans are listed in the same order, so for each plan exactly the card at the
        // same index must match, both through matchesPlan and through the event matcher.
        plans.forEachIndexed { i, plan ->
            assertEquals(listOf(cards[i]), cards.filter { it.matchesPlan(plan) })
            assertEquals(listOf(cards[i]), cards.filter(plan.createEventMatcher()))
        }
    }

    @Test
    fun termsGiveTheirBillingUrlPeriod() {
        assertEquals(BillingPurchaseUrlPeriod.MONTH, ChoosePlanSubscriptionTerm.Monthly.toBillingPurchaseUrlPeriod())
        assertEquals(BillingPurchaseUrlPeriod.YEAR, ChoosePlanSubscriptionTerm.Annual.toBillingPurchaseUrlPeriod())
        // With no term chosen, the term data defaults to Annual.
        assertEquals(ChoosePlanSubscriptionTerm.Annual, ChoosePlanTermData().selectedTerm)
    }

    @Test
    fun trimToRootLeavesOnlyTheStartRoute() {
        // An unconfined dispatcher starts any work the bus launches right away on the test thread,
        // before the asserts run.
        val bus = PerformTeamPendingActionBus(
            PerformTeamPendingActionRoute.KeepTeamMembers,
            CoroutineScope(Dispatchers.Unconfined)
        )
        bus.pushRoute(PerformTeamPendingActionRoute.Progress)
        bus.pushRoute(PerformTeamPendingActionRoute.Success)
        // The start route plus two pushes makes three routes.
        assertEquals(3, bus.currentRoutes.size)
        bus.trimToRoot()
        assertEquals(listOf(PerformTeamPendingActionRoute.KeepTeamMembers), bus.currentRoutes.toList())
        // Trimming a stack that already holds only the start route leaves it unchanged.
        bus.trimToRoot()
        assertEquals(listOf(PerformTeamPendingActionRoute.KeepTeamMembers), bus.currentRoutes.toList())
    }
}

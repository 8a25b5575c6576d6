/*
 * Turns server pricing responses into stored pricing, and stored pricing into PriceInfo. Each
 * plan's response is mapped to a year price and a month price and stamped with the fetch time the
 * caller passes in. That pricing is later reduced to one currency and the two prices.
 */
package app.chooseplan.flow

import com.server.auditor.ssh.client.ui.chooseplan.data.CurrenciesPricingResponse
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionCurrenciesPricing
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionPricing
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionPricingResponse
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionsPricing
import com.server.auditor.ssh.client.ui.chooseplan.data.SubscriptionsPricingResponse
import java.util.Currency
import pricing.PriceInfo

/**
 * Only `priceUsd` is read, and the currency code is always "USD".
 */
private fun CurrenciesPricingResponse.toCurrenciesPricing() =
    SubscriptionCurrenciesPricing(price = priceUsd, currencyCode = "USD")

private fun SubscriptionPricingResponse.toSubscriptionPricing() =
    SubscriptionPricing(
        yearPricing = yearPricing.toCurrenciesPricing(),
        monthPricing = monthPricing.toCurrenciesPricing()
    )

/**
 * The timestamp is stored exactly as given, so the caller decides its clock and unit.
 */
fun SubscriptionsPricingResponse.toSubscriptionsPricing(timestamp: Long) =
    SubscriptionsPricing(
        teamPricing = teamSubscriptionPricing.toSubscriptionPricing(),
        businessPricing = businessSubscriptionPricing.toSubscriptionPricing(),
        proPricing = proSubscriptionPricing.toSubscriptionPricing(),
        lastSuccessPricingFetchTimestamp = timestamp,
    )

/**
 * The currency comes only from the month pricing. `Currency.getInstance` throws
 * IllegalArgumentException for a code that is not ISO 4217, while "USD" resolves to the US dollar.
 */
fun SubscriptionPricing.toPriceInfo(): PriceInfo {
    return PriceInfo(
        Currency.getInstance(monthPricing.currencyCode),
        monthPricing.price,
        yearPricing.price
    )
}

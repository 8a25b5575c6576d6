/*
 * Plan pricing: the server's pricing response and the pricing cached on the device. The cached
 * form defaults to empty pricing, which is also what a missing or corrupt cache file gives.
 */
package com.server.auditor.ssh.client.ui.chooseplan.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrenciesPricingResponse(
    @SerialName("price_usd") val priceUsd: Double
)

@Serializable
data class SubscriptionPricingResponse(
    @SerialName("year_pricing") val yearPricing: CurrenciesPricingResponse,
    @SerialName("month_pricing") val monthPricing: CurrenciesPricingResponse
)

@Serializable
data class SubscriptionsPricingResponse(
    @SerialName("team_subscription_pricing") val teamSubscriptionPricing: SubscriptionPricingResponse,
    @SerialName("business_subscription_pricing") val businessSubscriptionPricing: SubscriptionPricingResponse,
    @SerialName("pro_subscription_pricing") val proSubscriptionPricing: SubscriptionPricingResponse
)

@Serializable
data class SubscriptionCurrenciesPricing(
    val price: Double = 0.0,
    val currencyCode: String = ""
)

@Serializable
data class SubscriptionPricing(
    val yearPricing: SubscriptionCurrenciesPricing = SubscriptionCurrenciesPricing(),
    val monthPricing: SubscriptionCurrenciesPricing = SubscriptionCurrenciesPricing()
)

@Serializable
data class SubscriptionsPricing(
    val teamPricing: SubscriptionPricing = SubscriptionPricing(),
    val businessPricing: SubscriptionPricing = SubscriptionPricing(),
    val proPricing: SubscriptionPricing = SubscriptionPricing(),
    val lastSuccessPricingFetchTimestamp: Long = 0L
)

/*
 * One plan's prices in one currency, per month and per year.
 */
package pricing

import java.util.Currency

data class PriceInfo(
    val currency: Currency,
    val monthPrice: Double,
    val yearPrice: Double
)

/*
 * The price texts a paid plan card shows, per month and per year.
 */
package app.chooseplan.flow

data class Pricing(
    val monthPrice: String,
    val yearPrice: String
)

/*
 * Holds a period's from and until bounds as strings, with no date parsing.
 */
package account

data class CurrentPeriodResponseGrpc(
    val from: String,
    val until: String,
)

/*
 * Holds an access period's start and end as unparsed strings.
 */
package account

data class AccessObjectPeriodResponseGrpc(
    val start: String,
    val end: String
)

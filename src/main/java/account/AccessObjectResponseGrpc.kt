/*
 * Holds an access object's title and its optional access period.
 */
package account

data class AccessObjectResponseGrpc(
    val period: AccessObjectPeriodResponseGrpc?,
    val title: String
)

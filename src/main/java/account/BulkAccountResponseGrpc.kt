/*
 * Holds the combined result of mapping a bulk account message. Each section is nullable except
 * accessObjects, which is always a list, possibly empty.
 */
package account

data class BulkAccountResponseGrpc(
    val trial: TrialResponse?,
    val student: StudentResponse?,
    val personalSubscription: PersonalSubscriptionResponseGrpc?,
    val teamSubscription: TeamSubscriptionResponseGrpc?,
    val account: AccountResponseGrpc?,
    val team: TeamResponseGrpc?,
    val enterprise: EnterpriseResponseGrpc?,
    val accessObjects: List<AccessObjectResponse>,
)

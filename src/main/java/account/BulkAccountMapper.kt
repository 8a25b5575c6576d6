/*
 * Builds a BulkAccountResponseGrpc by running each section of the bulk account message through its
 * own mapper and assembling the results in one constructor call.
 */
package account

import unnamed.BulkAccountV2OuterClass.BulkAccountV2

fun BulkAccountV2.toBulkAccount(): BulkAccountResponseGrpc {
    // Optional sections use safe calls, so a null section maps to a null field instead of
    // throwing.
    val trial = trial?.toTrialResponse()

    val student = student?.toStudentResponse()

    val personalSubscription = personalSubscription?.toPersonalSubscription()

    val teamSubscription = teamSubscription?.toSubscriptionResponse()

    // The account section has no null check and always goes through toAccount.
    val account = account.toAccount()

    val team = team?.toTeamResponse()

    val enterprise = enterprise?.toEnterprise()

    // Access objects are mapped in order, and an empty list gives an empty list.
    return BulkAccountResponseGrpc(
        trial = trial,
        student = student,
        personalSubscription = personalSubscription,
        teamSubscription = teamSubscription,
        account = account,
        team = team,
        enterprise = enterprise,
        accessObjects = accessObjectsList.map { it.toAccessObjectResponse() },
    )
}

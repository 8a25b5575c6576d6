/*
 * Builds a BulkAccountResponseGrpc by running each section of the bulk account message through its
 * own mapper and assembling the results in one constructor call.
 */
package account

import unnamed.BulkAccountV2OuterClass.BulkAccountV2

fun BulkAccountV2.toBulkAccount(): BulkAccountResponseGrpc {
    // Protobuf getters never return null, so each optional section is checked with its has
    // method: an absent section maps to a null field.
    val trial = if (hasTrial()) TrialMapper.toTrialResponse(trial) else null

    val student = if (hasStudent()) StudentMapper.toStudentResponse(student) else null

    val personalSubscription = if (hasPersonalSubscription()) PersonalSubscriptionMapper.toPersonalSubscriptionResponse(personalSubscription) else null

    val teamSubscription = if (hasTeamSubscription()) TeamSubscriptionMapper.toSubscriptionResponse(teamSubscription) else null

    // The account section has no null check and always goes through toAccount.
    val account = account.toAccount()

    val team = if (hasTeam()) TeamMapper.toTeamResponse(team) else null

    val enterprise = if (hasEnterprise()) enterprise.toEnterprise() else null

    // Access objects are mapped in order, and an empty list gives an empty list.
    return BulkAccountResponseGrpc(
        trial = trial,
        student = student,
        personalSubscription = personalSubscription,
        teamSubscription = teamSubscription,
        account = account,
        team = team,
        enterprise = enterprise,
        accessObjects = accessObjectsList.map { AccessObjectMapper.toAccessObjectResponse(it) },
    )
}

/*
 * Converts a bulk-account Team message into a TeamResponse, copying fields one to one except the
 * encryption schema, which is reduced to a version string.
 */
package account

import unnamed.EncryptionSchema
import unnamed.BulkAccountOuterClass

object TeamMapper {
    private fun encryptionVersion(
        encryptionSchema: EncryptionSchema
    ): String {
        // Matches on the schema's name: only "v3" and "v5" pass through, and any other name, such
        // as "v4", falls back to "v3".
        return when (encryptionSchema.name) {
            "v3" -> "v3"
            "v5" -> "v5"
            else -> "v3"
        }
    }

    @JvmStatic
    fun toTeamResponse(team: BulkAccountOuterClass.Team): TeamResponse {
        return TeamResponse(
            id = team.id,
            owner = team.owner,
            ownerName = team.ownerName,
            ownerLatestActivity = team.ownerLatestActivity,
            ownerId = team.ownerId,
            isOwner = team.isOwner,
            pendingAction = team.pendingAction,
            membersCount = team.membersCount,
            slotsCount = team.slotsCount,
            name = team.name,
            twoFactorAuth = team.twoFactorAuth,
            teamPermissions = team.teamPermissionsList ?: emptyList<String>(),
            encryptionSchema = encryptionVersion(team.encryptionSchema)
        )
    }
}

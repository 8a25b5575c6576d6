/*
 * Holds team details: owner data, member and slot counts, permissions and encryption schema. Owner
 * name, owner activity and pending action may be null.
 */
package account

data class TeamResponseGrpc(
    val id: Int,
    val owner: String,
    val ownerName: String?,
    val ownerLatestActivity: String?,
    val ownerId: Int,
    val isOwner: Boolean,
    val pendingAction: String?,
    val membersCount: Int,
    val slotsCount: Int,
    val name: String,
    val twoFactorAuth: Boolean,
    val teamPermissions: List<*>,
    val encryptionSchema: String
)

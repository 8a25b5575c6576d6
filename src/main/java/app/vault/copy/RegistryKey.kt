/*
 * Map key that pairs an entity's local id with its exact runtime class. The same id under two
 * model classes, such as HostDBModel and HostWithTagsModel, gives two distinct keys, and equals
 * and hashCode use both fields.
 */
package app.vault.copy

class RegistryKey(
    val idOfEntity: Long,
    private val entityType: Class<*>
) {
    override fun equals(other: Any?): Boolean {
        return this === other || (other is RegistryKey
                && idOfEntity == other.idOfEntity
                && entityType == other.entityType
                )
    }

    override fun hashCode(): Int {
        return idOfEntity.hashCode() * 31 + entityType.hashCode()
    }

    override fun toString(): String {
        return "EntityRegistryNode(idOfEntity=$idOfEntity, entityType=$entityType)"
    }
}

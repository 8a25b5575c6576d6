/*
 * Bundles five untyped entity sets, each defaulting to its own empty insertion-ordered set, so
 * iterating a default set follows insertion order.
 */
package galnetor

/**
 * Entity sets of a vault transfer, grouped by kind.
 */
class VaultEntitySets(
    val identities: Set<Any> = linkedSetOf(),
    val keys: Set<Any> = linkedSetOf(),
    val snippets: Set<Any> = linkedSetOf(),
    val hosts: Set<Any> = linkedSetOf(),
    val rules: Set<Any> = linkedSetOf()
) {

    /**
     * Returns all entity sets in a fixed order:
     * identities, keys, snippets, hosts, rules.
     */
    fun asList(): List<Set<Any>> {
        // The list holds the same set instances, not copies, so later changes to those sets show
        // through it.
        return listOf(
            identities,
            keys,
            snippets,
            hosts,
            rules
        )
    }
}

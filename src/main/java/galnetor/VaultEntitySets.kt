/*
 * Bundles five untyped entity sets, each defaulting to its own empty insertion-ordered set, so
 * iterating a default set follows insertion order.
 */
package galnetor

/**
 * Entity sets of a vault transfer, grouped by kind.
 */
class VaultEntitySets(
    val identities: MutableSet<Any> = linkedSetOf(),
    val keys: MutableSet<Any> = linkedSetOf(),
    val snippets: MutableSet<Any> = linkedSetOf(),
    val hosts: MutableSet<Any> = linkedSetOf(),
    val rules: MutableSet<Any> = linkedSetOf()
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

/*
 * Pairs affected entities with a resolved flag that markResolved sets and nothing clears.
 */
package galnetor

class AffectedEntities(
    val affectedEntities: List<*>,
    isResolved: Boolean = false,
) {
    var isResolved: Boolean = isResolved
        private set

    val resolved: Boolean get() = isResolved

    fun markResolved() {
        isResolved = true
    }
}

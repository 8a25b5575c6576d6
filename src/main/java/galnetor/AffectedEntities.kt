/*
 * Pairs affected entities with a resolved flag that markResolved sets and nothing clears.
 */
package galnetor

internal class AffectedEntities(
    val affectedEntities: List<*>,
    isResolved: Boolean = false,
) {
    var isResolved: Boolean = isResolved
        private set

    fun markResolved() {
        isResolved = true
    }
}

/*
 * Orders the history entries of one target: newest (highest id) first.
 */
package connections

import models.Connection2

object ConnectionSorter {
    fun forGroup(connections: List<Connection2>): Comparator<Connection2> =
        compareByDescending { it.getId() }
}

/*
 * Orders the history entries of one target: newest (highest id) first.
 */
package connections

import models.LastConnection

object ConnectionSorter {
    fun forGroup(connections: List<LastConnection>): Comparator<LastConnection> =
        compareByDescending { it.getId() }
}

/*
 * Something animated along a curve: it owns the tracker that queues the curve updates for it.
 */
package app.curve

import updates.CurveUpdate

interface CurveTarget {
    val tracker: CurveTracker
}

/** Takes curve updates, each stamped with the time it applies at. */
fun interface CurveTracker {
    fun addUpdate(update: CurveUpdate, time: Long)
}

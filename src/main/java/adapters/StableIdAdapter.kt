/*
 * Base of the adapters with stable item ids, which can map an id back to the row that holds it.
 */
package adapters

import androidx.recyclerview.widget.RecyclerView

abstract class StableIdAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** The position of the row with this stable id, or null when no current row has it. */
    protected abstract fun findPositionById(id: Long): Int?
}

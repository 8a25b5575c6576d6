/*
 * Base RecyclerView holder for vault rows; each subclass fills its views from one item of type T.
 */
package app.vaults.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal abstract class VaultViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}

/*
 * Adapts a passkey list for RecyclerView. It keeps its own copy of the list, inflates one passkey
 * row per item and binds each row through PasskeyViewHolder. setPasskeys replaces the whole list
 * and refreshes every row, and item ids come from each passkey's id because stable ids are turned
 * on.
 */
package ssh.identity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.BaseViewHolder
import com.server.auditor.ssh.client.sshid.HardwareSshIdKeyData
import debugpanel.ItemPasskeyBinding

class PasskeyListAdapter(
    private val listener: HostGroupInteractListener
) : RecyclerView.Adapter<BaseViewHolder>() {

    private val passkeys: MutableList<HardwareSshIdKeyData> = mutableListOf()

    init {
        setHasStableIds(true)
    }

    fun bindPasskey(holder: BaseViewHolder, position: Int) {
        if (holder is PasskeyViewHolder) {
            // Binding always passes false as the second argument; a holder of any other type is
            // left unbound.
            holder.bind(passkeys[position], false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val binding = ItemPasskeyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PasskeyViewHolder(binding, listener)
    }

    fun setPasskeys(passkeys: List<HardwareSshIdKeyData>) {
        // Because the list is copied, later changes to the caller's list do not show until
        // setPasskeys is called again.
        this.passkeys.clear()
        this.passkeys.addAll(passkeys)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return passkeys.size
    }

    override fun getItemId(position: Int): Long {
        // A position outside the list returns NO_ID instead of throwing.
        return try {
            passkeys[position].id
        } catch (e: IndexOutOfBoundsException) {
            RecyclerView.NO_ID
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) = bindPasskey(holder, position)
}

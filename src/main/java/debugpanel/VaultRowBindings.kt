/*
 * View bindings of the vault list's rows: the header, a vault row with its title, icon, upgrade
 * icon, pending-access badge and access badge, and the spacing row.
 */
package debugpanel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.server.auditor.ssh.client.R

private fun inflateRow(layout: Int, inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent!!.addView(it) }

class ItemHeaderBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemHeaderBinding(inflateRow(R.layout.item_vault_header, inflater, parent, attachToParent))
    }
}

class ItemSpacingBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemSpacingBinding(inflateRow(R.layout.item_vault_spacing, inflater, parent, attachToParent))
    }
}

class ItemVaultBinding private constructor(
    val root: View,
    val title: TextView,
    val icon: ImageView,
    val upgradeIcon: ImageView,
    val pendingAccessBadgeLayout: View,
    val accessBadge: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemVaultBinding {
            val root = inflateRow(R.layout.item_vault, inflater, parent, attachToParent)
            return ItemVaultBinding(root, root.findViewById(R.id.title), root.findViewById(R.id.icon),
                root.findViewById(R.id.upgrade_icon), root.findViewById(R.id.pending_access_badge_layout),
                root.findViewById(R.id.access_badge))
        }
    }
}

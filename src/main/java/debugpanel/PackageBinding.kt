/*
 * View binding of the list_package_row row layout: its root and the views the row holder fills.
 */
package debugpanel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.server.auditor.ssh.client.R

class PackageBinding private constructor(val root: View, val title: TextView, val footerText: TextView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PackageBinding =
            bind(inflater.inflate(R.layout.list_package_row, parent, false).also { if (attachToParent) parent!!.addView(it) })

        @JvmStatic
        fun bind(root: View): PackageBinding = PackageBinding(root, root.findViewById(R.id.title), root.findViewById(R.id.footer_text))
    }
}

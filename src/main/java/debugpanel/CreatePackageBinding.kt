/*
 * View binding of the list_create_package_row row layout: its root and the views the row holder fills.
 */
package debugpanel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.server.auditor.ssh.client.R

class CreatePackageBinding private constructor(val root: View, val title: TextView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CreatePackageBinding =
            bind(inflater.inflate(R.layout.list_create_package_row, parent, false).also { if (attachToParent) parent!!.addView(it) })

        @JvmStatic
        fun bind(root: View): CreatePackageBinding = CreatePackageBinding(root, root.findViewById(R.id.title))
    }
}

/*
 * View binding of the list_snippet_row row layout: its root and the views the row holder fills.
 */
package debugpanel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.server.auditor.ssh.client.R

class SnippetBinding private constructor(val root: View, val title: TextView, val footerText: TextView, val icon: SnippetIconBinding) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnippetBinding =
            bind(inflater.inflate(R.layout.list_snippet_row, parent, false).also { if (attachToParent) parent!!.addView(it) })

        @JvmStatic
        fun bind(root: View): SnippetBinding = SnippetBinding(root, root.findViewById(R.id.title), root.findViewById(R.id.footer_text), SnippetIconBinding(root.findViewById(R.id.icon)))
    }
}

/** The snippet row's included icon: an ImageView as its root. */
class SnippetIconBinding(val root: android.widget.ImageView)

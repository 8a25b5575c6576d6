/*
 * Declares a BaseEditorFragment subclass with an empty companion object.
 */
package editors.ui

import com.server.auditor.ssh.client.fragments.editors.base.BaseEditorFragment

class EditorFragment : BaseEditorFragment() {
    companion object
}

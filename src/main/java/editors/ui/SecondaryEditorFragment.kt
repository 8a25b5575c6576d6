/*
 * Declares another BaseEditorFragment subclass with an empty companion object.
 */
package editors.ui

import com.server.auditor.ssh.client.fragments.editors.base.BaseEditorFragment

class SecondaryEditorFragment : BaseEditorFragment() {
    companion object
}

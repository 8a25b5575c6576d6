/*
 * One-shot events the terminal snippets panel sends to its screen: open the editor for a new or an
 * existing snippet, run a snippet (by id when its variables must be asked first), or paste it.
 */
package actions

import com.server.auditor.ssh.client.models.SnippetItem

sealed class ActionEvent {
    object CreateSnippet : ActionEvent()
    data class EditSnippet(val id: Long) : ActionEvent()
    data class ExecuteSnippetWithVariables(val id: Long) : ActionEvent()
    data class ExecuteSnippet(val snippet: SnippetItem) : ActionEvent()
    data class PasteSnippet(val snippet: SnippetItem) : ActionEvent()
}

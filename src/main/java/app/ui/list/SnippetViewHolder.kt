/*
 * Renders a snippet list row whose title and script text can carry highlighted search words and
 * styled variable chips. bindSnippet chooses between a single-text layout, used when title equals
 * script, and a title-plus-footer layout, while buildScriptEditable turns the parsed script
 * structure into spans. Highlight words are held on the holder and must be set before binding to
 * take effect; drag events on the row go to the supplied drag listener.
 */
package app.ui.list

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.BaseInteractViewHolder
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptParser
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import app.helpers.SearchWordHighlighter
import debugpanel.SnippetBinding
import snippets.SnippetListItem

class SnippetViewHolder
(
    private val binding: SnippetBinding,
    onItemInteractListener: HostGroupInteractListener,
    onItemDragListener: View.OnDragListener
) : BaseInteractViewHolder(binding.root, onItemInteractListener){

    init {
        binding.root.setOnDragListener(onItemDragListener)
    }

    // Words highlighted in title text; an empty array leaves the text unstyled.
    var highlightWords: Array<String> = arrayOf()

    override fun bind(item: Any, isSelected: Boolean) {
        bindSnippet(item as SnippetListItem.Item, isSelected)
    }

    protected fun bindSnippet(item: SnippetListItem.Item, isSelected: Boolean) {
        val snippetItem = item.snippetItem
        val title: CharSequence = snippetItem.title
        val script: CharSequence = snippetItem.script

        // the shared flag is read but not displayed
        snippetItem.isShared

        // Null when the parsed structure has no spans; the plain strings are used instead.
        val scriptEditable = snippetItem.buildScriptEditable()

        // if title and script equals, trying to parse script structure
        // and replace script to titleAsView with calculated styles
        val titleEqualsScript = title == script
        if (titleEqualsScript) {
            var spannableTitle = SpannableStringBuilder(scriptEditable ?: title)
            if (highlightWords.isNotEmpty()) {
                spannableTitle = SearchWordHighlighter.highlight(highlightWords, spannableTitle)
            }

            binding.title.setText(spannableTitle, TextView.BufferType.SPANNABLE)
            // The footer is removed from layout here since the script is already shown as the
            // title.
            binding.footerText.visibility = HIDDEN_VISIBILITY
        } else {
            val spannableTitle = SpannableStringBuilder(title).let {
                if (highlightWords.isNotEmpty()) {
                    SearchWordHighlighter.highlight(highlightWords, it)
                } else {
                    it
                }
            }

            binding.title.setText(spannableTitle)
            // The footer is never passed through the highlighter; it shows the raw script when no
            // structure spans exist.
            binding.footerText.setText(scriptEditable ?: script, TextView.BufferType.SPANNABLE)
            binding.footerText.visibility = View.VISIBLE
        }

        // The icon is set on every bind because holders are recycled.
        binding.icon.root.setImageResource(R.drawable.ic_snippet_oval)
    }

    companion object {
        private const val HIDDEN_VISIBILITY = View.GONE

        /**
         * Builds styled script text from scriptStructure, appending each span's content in order;
         * variable spans also get a rounded background annotation.
         */
        fun SnippetItem.buildScriptEditable(): Editable? {

            val spans = SnippetScriptParser.parse(scriptStructure)
            if (spans.isNullOrEmpty()) {
                return null
            }

            val builder = SpannableStringBuilder()

            spans.forEach {
                when (it.type) {
                    SnippetScriptStructureType.VARIABLE -> {
                        // Pads each variable with two non-breaking spaces per side, so content
                        // "host" (4 chars) becomes 8 chars and the span covers exactly
                        // builder.length - 8 to builder.length.
                        val variableText = String.format("\u00A0\u00A0%s\u00A0\u00A0", it.content)

                        builder.append(variableText)
                        builder.setSpan(
                            TextRoundedBgAnnotation(),
                            builder.length - variableText.length,
                            builder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    else -> builder.append(it.content)
                }
            }

            return builder
        }
    }

}

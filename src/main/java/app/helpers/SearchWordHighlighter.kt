/*
 * Marks every occurrence of each search word in a text bold, ignoring case; blank words are
 * skipped. The builder passed in is styled and returned.
 */
package app.helpers

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

object SearchWordHighlighter {
    @JvmStatic
    fun highlight(words: Array<String>, builder: SpannableStringBuilder): SpannableStringBuilder {
        val text = builder.toString()
        for (word in words) {
            if (word.isBlank()) continue
            var start = text.indexOf(word, ignoreCase = true)
            while (start >= 0) {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = text.indexOf(word, start + word.length, ignoreCase = true)
            }
        }
        return builder
    }
}

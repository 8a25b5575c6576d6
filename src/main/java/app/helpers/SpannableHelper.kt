/*
 * Applies a span to the first occurrence of a substring in a spannable text.
 */
package app.helpers

import android.text.SpannableStringBuilder
import android.text.Spanned

object SpannableHelper {
    fun setSpanToSubstring(text: SpannableStringBuilder, substring: String, span: Any): CharSequence {
        val start = text.indexOf(substring)
        if (start >= 0 && substring.isNotEmpty()) {
            text.setSpan(span, start, start + substring.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}

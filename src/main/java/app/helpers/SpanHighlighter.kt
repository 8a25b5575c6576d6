/*
 * Puts a gradient-coloring span over one range of a source string, starting where indexOf places
 * the highlight text and running for that text's length; a source without that text is returned
 * unstyled. The span keeps both strings. Each time it is drawn, it recomputes where the gradient
 * starts and ends from the measured widths of the text before that start and of the highlight.
 */
package app.helpers

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * This class is used to highlight the text.
 * It uses [SpannableStringBuilder] to set a [HighlightSpan] to the text.
 * [HighlightSpan] is a [CharacterStyle] that sets a gradient shader to the text.
 */
abstract class SpanHighlighter {
    companion object {
        fun highlight(
            sourceText: String,
            textToHighlight: String,
            highlightColor1: Int,
            highlightColor2: Int,
        ): SpannableStringBuilder {
            val spannableBuilder = SpannableStringBuilder(sourceText)
            val span = HighlightSpan(sourceText, textToHighlight, highlightColor1, highlightColor2)
            val start = sourceText.indexOf(textToHighlight)
            if (start < 0) return spannableBuilder
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters inserted later at either edge outside the
            // span; with a start of 3 and highlight "cd", the covered range is 3 until 5.
            spannableBuilder.setSpan(span, start, start + textToHighlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableBuilder
        }
    }

    private class HighlightSpan(
        private val containingText: String,
        private val textToHighlight: String,
        private val startColor: Int,
        private val endColor: Int,
    ) : CharacterStyle(), UpdateAppearance {
        /**
         * Called whenever the covered characters are drawn, so the shader is rebuilt every time; a
         * null paint leaves drawing unchanged.
         */
        override fun updateDrawState(textPaint: TextPaint?) {
            textPaint ?: return
            val start = containingText.indexOf(textToHighlight)
            val startShader = if (containingText.startsWith(textToHighlight) || containingText == textToHighlight)
                // If the first check passes or the two strings are equal, the gradient starts at x
                // 0; otherwise it starts at the pixel width of the first start characters, so a
                // start of 4 measures characters 0 to 3.
                0f else textPaint.measureText(containingText, 0, start)
            // A horizontal gradient across the highlighted run, from startShader to its end.
            val shader = LinearGradient(
                startShader,
                0f,
                startShader + textPaint.measureText(textToHighlight),
                0f,
                startColor,
                endColor,
                Shader.TileMode.CLAMP,
            )
            textPaint.shader = shader
        }
    }
}

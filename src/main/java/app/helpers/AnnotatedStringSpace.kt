/*
 * Appends one space to an annotated string being built, to part two runs of text.
 */
package app.helpers

import androidx.compose.ui.text.AnnotatedString

fun AnnotatedString.Builder.appendSpace() {
    append(' ')
}

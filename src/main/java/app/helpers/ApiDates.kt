/*
 * Formats a date the way the sync API takes it: ISO 8601 in UTC; null stays null.
 */
package app.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date?.toApiDateString(): String? = this?.let {
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it)
}

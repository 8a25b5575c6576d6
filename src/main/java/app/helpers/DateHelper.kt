/*
 * Date conversions: the database's SQL date text ("yyyy-MM-dd HH:mm:ss", UTC), the API's ISO-8601
 * text ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC) and epoch milliseconds.
 */
package app.helpers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private fun utcFormat(pattern: String) =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

object DateHelper {

    private const val SQL_PATTERN = "yyyy-MM-dd HH:mm:ss"
    internal const val API_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    @JvmStatic
    fun convertDateToSQL(date: Date): String = utcFormat(SQL_PATTERN).format(date)

    /** The SQL date text as API date text, or null when it is not a SQL date. */
    @JvmStatic
    fun parseSqlDate(sqlDate: String): String? = try {
        utcFormat(API_PATTERN).format(utcFormat(SQL_PATTERN).parse(sqlDate)!!)
    } catch (e: ParseException) {
        null
    }
}

object DateUtils {
    @JvmStatic
    fun convertTimeMillisToDate(timeMillis: Long): Date = Date(timeMillis)
}

/** The date as API date text; null stays null. */
fun Date?.toApiDateString(): String? = this?.let { utcFormat(DateHelper.API_PATTERN).format(it) }

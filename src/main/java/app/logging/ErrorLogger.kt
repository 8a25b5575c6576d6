/*
 * The one error reporter of the app: logs each report through Timber and keeps the latest ones in
 * memory (no network), with the user id they were reported under.
 */
package app.logging

import timber.log.Timber

object ErrorLogger {

    /** One report: the error or message, and the user id set at that time. */
    data class Report(val throwable: Throwable?, val message: String?, val userId: Int?)

    private const val MAX_REPORTS = 100
    private val reports = ArrayDeque<Report>()
    private var userId: Int? = null

    @JvmStatic
    fun report(throwable: Throwable) = add(Report(throwable, throwable.message, userId))

    @JvmStatic
    fun logException(throwable: Throwable) = report(throwable)

    @JvmStatic
    fun log(throwable: Throwable) = report(throwable)

    @JvmStatic
    fun captureMessage(message: String) = add(Report(null, message, userId))

    @JvmStatic
    fun setUserId(id: Int) {
        userId = id
    }

    @JvmStatic
    fun recentReports(): List<Report> = synchronized(reports) { reports.toList() }

    private fun add(report: Report) {
        if (report.throwable != null) Timber.e(report.throwable) else Timber.e(report.message)
        synchronized(reports) {
            if (reports.size == MAX_REPORTS) reports.removeFirst()
            reports.addLast(report)
        }
    }
}

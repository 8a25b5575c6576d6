/*
 * The feature tags error reports and breadcrumbs are filed under.
 */
package analytics

object AnalyticsTags {
    object SessionLogs {
        const val UPLOAD = "session_logs_upload"
    }
}

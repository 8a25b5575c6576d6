/*
 * Thin wrapper that passes each log call straight to the analytics client, with its arguments
 * unchanged and no state kept.
 */
package app.sync

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

class AnalyticsTracker(private val avoAnalytics: AvoAnalytics){
    fun logStart() { avoAnalytics.trackStart() }
    fun logCount(count: Int) { avoAnalytics.trackCount(count) }
    fun logWithComment(code: Int, comment: String) { avoAnalytics.trackWithComment(code, comment) }
    fun logIndex(index: Int) { avoAnalytics.trackIndex(index) }
    fun logSimple() { avoAnalytics.trackSimpleEvent() }
}

/*
 * Passes two tracking calls with no arguments straight to the analytics client.
 */
package app.sync

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

class AnalyticsDelegate(private val avoAnalytics: AvoAnalytics) {

    fun trackFirstEvent() {
        avoAnalytics.trackFirstEvent()
    }

    fun trackSecondEvent() {
        avoAnalytics.trackSecondEvent()
    }
}

/*
 * Reports whether a log entry count has reached the cap of 100.
 */
package app.sessionlogs

class LogLimits {

    fun isAtLeastLimit(count: Int): Boolean = count >= MAX_LOG_ENTRIES

    companion object {

        private const val MAX_LOG_ENTRIES = 100

    }

}

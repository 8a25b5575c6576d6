/*
 * The clock the sync and navigation read, with the debug-build flag; both are functions so each
 * read is current.
 */
package app.sync2

class TimeProvider(
    private val isDebugBuild: () -> Boolean,
    private val currentTimeMillis: () -> Long
)

/*
 * Text forms of connection log entries: one entry is its message, a list is one message per line.
 */
package com.valmenex.torsano.libtermius.wrappers

object LoggingUtils {
    object Formatting {
        fun formatEntries(entries: List<ConnectionLogger.Entry>): String =
            entries.joinToString("\n") { formatEntry(it).orEmpty() }

        fun formatEntry(entry: ConnectionLogger.Entry?): String? = entry?.message
    }
}

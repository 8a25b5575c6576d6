/*
 * The log of one connection's steps (connecting, authentication, shell, shell integration,
 * failures) that the failure report and the history's error message are built from.
 */
package com.valmenex.torsano.libtermius.wrappers

import java.util.concurrent.CopyOnWriteArrayList

class ConnectionLogger {

    /** One step; level 1 is information and 2 an error. */
    data class Entry(val type: Int, val level: Int, val message: String, val timeMillis: Long)

    private val entries = CopyOnWriteArrayList<Entry>()

    val logs: List<Entry>
        get() = entries.toList()

    val lastEntry: Entry?
        get() = entries.lastOrNull()

    fun log(type: Int, level: Int, message: String) {
        entries.add(Entry(type, level, message, System.currentTimeMillis()))
    }
}

/*
 * Writes a terminal session's output to its log file (the config's path), appending the bytes the
 * parser hands over until end() closes it.
 */
package com.valmenex.torsano.libtermius

import sessionlog.SessionLogConfig
import java.io.File
import java.io.FileOutputStream

class SessionLogWriter(private val config: SessionLogConfig) {
    private var out: FileOutputStream? = null
    private var ended = false

    @Synchronized
    fun write(data: ByteArray, length: Int) {
        if (ended) return
        val stream = out ?: FileOutputStream(File(config.fileName), true).also { out = it }
        stream.write(data, 0, length)
    }

    @Synchronized
    fun end() {
        ended = true
        out?.close()
        out = null
    }
}

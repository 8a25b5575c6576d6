/*
 * Forwards every byte of shell output to the delegate first, then inspects it. record stamps the
 * time of the last output, tracks bracketed paste set and reset sequences, and copies the first
 * STARTUP_OUTPUT_LIMIT bytes into startupBuffer. While isScanning is on, scan matches the end
 * marker byte by byte and fires onMarker once. The volatile fields and the synchronized buffer let
 * the installer's getters read state written by the write path. injectOutput writes to the
 * delegate without any of this tracking.
 */
package com.valmenex.torsano.libtermius.wrappers

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.math.min

/**
 * Passes the shell's output through unchanged, records the startup output and
 * the bracketed paste mode, and while scanning calls [onMarker] when [marker]
 * is seen, then stops scanning.
 */
class ShellIntegrationMarkerOutputStream(
    private val delegate: OutputStream,
    private val marker: ByteArray,
    private val onMarker: () -> Unit
) : OutputStream() {

    /**
     * The installer turns this on after typing the script; the stream turns it off itself when the
     * marker is found.
     */
    @Volatile
    var isScanning: Boolean = false

    /**
     * System.nanoTime of the last write; 0 means nothing has been written yet.
     */
    @Volatile
    private var lastOutputNanos: Long = 0L

    /** `true`/`false` once a DECSET/DECRST 2004 (bracketed paste) has been
     *  seen; `null` while output has not revealed what the shell wants. */
    @Volatile
    var bracketedPasteMode: Boolean? = null
        private set

    /**
     * Holds at most STARTUP_OUTPUT_LIMIT bytes; any output after that is dropped from the capture.
     */
    private val startupBuffer = ByteArrayOutputStream()

    /**
     * Count of marker bytes matched so far; bracketedPasteMatched counts matched bytes of the ESC
     * [ ? 2004 prefix.
     */
    private var matched = 0
    private var bracketedPasteMatched = 0

    override fun write(b: Int) {
        delegate.write(b)
        val byte = b.toByte()
        record(byteArrayOf(byte), 0, 1)
        if (isScanning) {
            scan(byte)
        }
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        delegate.write(b, off, len)
        record(b, off, len)
        if (isScanning) {
            for (i in off until off + len) {
                // A marker found earlier in this chunk ended the scanning period.
                if (!isScanning) break
                scan(b[i])
            }
        }
    }

    private fun record(bytes: ByteArray, offset: Int, length: Int) {
        lastOutputNanos = System.nanoTime()
        for (i in offset until offset + length) {
            scanBracketedPaste(bytes[i])
        }
        synchronized(startupBuffer) {
            val room = STARTUP_OUTPUT_LIMIT - startupBuffer.size()
            if (room > 0) {
                startupBuffer.write(bytes, offset, min(length, room))
            }
        }
    }

    /**
     * On a mismatch it restarts at 1 if the byte begins the marker, else at 0. Example with marker
     * ABC: bytes A, B, A, B, C give 1, 2, 1, 2, 3 and fire.
     */
    private fun scan(b: Byte) {
        // An empty marker can never be seen; the installer's response timeout ends the wait.
        if (marker.isEmpty()) return
        matched = when (b) {
            marker[matched] -> matched + 1
            marker[0] -> 1
            else -> 0
        }
        // matched is reset and scanning stopped before the callback, so onMarker fires once per
        // scanning period.
        if (matched == marker.size) {
            matched = 0
            isScanning = false
            onMarker()
        }
    }

    /**
     * After the full prefix, the next byte h sets the mode true and l sets it false; any other
     * byte leaves it unchanged. Example: ESC [ ? 2004 h sets true.
     */
    private fun scanBracketedPaste(b: Byte) {
        if (bracketedPasteMatched == BRACKETED_PASTE_PREFIX.size) {
            when (b) {
                BRACKETED_PASTE_ON -> bracketedPasteMode = true
                BRACKETED_PASTE_OFF -> bracketedPasteMode = false
            }
            bracketedPasteMatched = if (b == BRACKETED_PASTE_PREFIX[0]) 1 else 0
            return
        }

        bracketedPasteMatched = when (b) {
            BRACKETED_PASTE_PREFIX[bracketedPasteMatched] -> bracketedPasteMatched + 1
            BRACKETED_PASTE_PREFIX[0] -> 1
            else -> 0
        }
    }

    /** Milliseconds since the shell last produced output, or -1 if it has not yet. */
    fun getMillisSinceLastOutput(): Long {
        // Example: a last write 1.5 s ago returns 1500, since integer division truncates.
        if (lastOutputNanos == 0L) return -1L
        return (System.nanoTime() - lastOutputNanos) / NANOS_IN_MILLI
    }

    /** Output captured since the start, up to [STARTUP_OUTPUT_LIMIT] bytes. */
    fun getStartupOutput(): String =
        synchronized(startupBuffer) { startupBuffer.toByteArray() }.toString(Charsets.ISO_8859_1)

    override fun close() {
        delegate.close()
    }

    override fun flush() {
        delegate.flush()
    }

    /** Writes locally generated bytes straight to the terminal, bypassing scanning. */
    fun injectOutput(bytes: ByteArray) {
        // Bypasses record, so injected bytes never reset the quiet timer, enter the startup
        // capture or affect bracketed paste tracking.
        try {
            delegate.write(bytes)
            delegate.flush()
        } catch (e: IOException) {
            // Write errors are ignored.
        }
    }

    companion object {
        /**
         * Byte cap for the startup capture that isSafeToType inspects.
         */
        private const val STARTUP_OUTPUT_LIMIT = 8_192
        private const val NANOS_IN_MILLI = 1_000_000L
        private const val BRACKETED_PASTE_ON: Byte = 'h'.code.toByte()
        private const val BRACKETED_PASTE_OFF: Byte = 'l'.code.toByte()
        private val BRACKETED_PASTE_PREFIX = "\u001B[?2004".toByteArray()
    }
}

/*
 * The shell-integration output stream as the installer builds it. With the end marker the
 * sources leave empty, scanning shell output must pass it through without failing (it used to
 * throw on the first byte); a marker split across writes fires once; bracketed paste is tracked.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.valmenex.torsano.libtermius.wrappers.arch.SHELL_INTEGRATION_END_MARKER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream

class ShellIntegrationMarkerTest {

    @Test
    fun emptyMarkerPassesOutputThroughWhileScanning() {
        val screen = ByteArrayOutputStream()
        var markers = 0
        val stream = ShellIntegrationMarkerOutputStream(screen, SHELL_INTEGRATION_END_MARKER) { markers++ }
        stream.isScanning = true

        stream.write("\u001B[?2004h$ ".toByteArray())
        stream.write('x'.code)

        assertEquals("\u001B[?2004h$ x", screen.toString())
        assertEquals(0, markers)
        assertTrue(stream.isScanning)
        assertEquals(true, stream.bracketedPasteMode)
    }

    @Test
    fun markerSplitAcrossWritesFiresOnceAndStopsScanning() {
        var markers = 0
        val stream = ShellIntegrationMarkerOutputStream(ByteArrayOutputStream(), "<END>".toByteArray()) { markers++ }
        stream.isScanning = true

        stream.write("out<EN".toByteArray())
        stream.write("D>\u001B[?2004l<END>".toByteArray())

        assertEquals(1, markers)
        assertFalse(stream.isScanning)
        assertEquals(false, stream.bracketedPasteMode)
    }
}

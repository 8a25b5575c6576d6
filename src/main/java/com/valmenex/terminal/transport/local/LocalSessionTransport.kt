/*
 * The transport of a local terminal: the shell a local connection's LocalProperties name runs in a
 * pseudo-terminal on the device. It reports connected once the shell runs; the shell's output goes
 * to the session's stream on a thread of its own, typed input goes to the shell, a resize sets the
 * pty's size, and disconnect ends the shell. When the output ends (the shell exited or was ended),
 * the session's stream is closed and the transport reports disconnected.
 */
package com.valmenex.terminal.transport.local

import app.logging.ErrorLogger
import cli.ShellIntegrationInfo
import com.valmenex.terminal.pty.PtyProcess
import com.valmenex.terminal.transport.common.base.SessionTransport
import com.valmenex.torsano.libtermius.wrappers.ConnectionLogger
import transport.OsType
import transport.TerminalSessionType
import transport.TransportType
import java.io.IOException
import java.io.OutputStream
import java.util.function.Consumer

class LocalSessionTransport(private val shellPath: String, private var rows: Int, private var columns: Int) :
    SessionTransport(TransportType.Local) {

    @Volatile
    private var pty: PtyProcess? = null

    @Volatile
    private var output: OutputStream? = null

    private var logger: ConnectionLogger? = ConnectionLogger()

    override fun connect() {
        val started = try {
            PtyProcess.start(shellPath, TERMINAL_TYPE, rows, columns)
        } catch (e: IOException) {
            logger?.log(0, 2, "Cannot start $shellPath: ${e.message}")
            notifyOnFail(0, 0, e.message.orEmpty())
            return
        }
        pty = started
        notifyOnConnected()
        Thread({ copyOutput(started) }, "local-shell").start()
    }

    private fun copyOutput(started: PtyProcess) {
        val buffer = ByteArray(BUFFER_SIZE)
        try {
            while (true) {
                val count = started.inputStream.read(buffer)
                if (count < 0) break
                output?.run {
                    write(buffer, 0, count)
                    flush()
                }
            }
        } catch (e: IOException) {
            // The shell's side or the session's stream closed: the terminal ends either way.
        }
        pty = null
        runCatching { output?.close() }
        notifyOnDisconnected()
    }

    override fun disconnect() {
        pty?.destroy()
    }

    override fun dispose() {
        pty?.destroy()
    }

    override fun getLogger(): ConnectionLogger? = logger

    override fun setLogger(logger: ConnectionLogger?) {
        this.logger = logger
    }

    override fun getHistoryCommands(): List<String> = emptyList()

    override fun getOSType(): OsType = OsType.Unknown

    override fun getShellType(): String = ShellIntegrationInfo.unknown.name

    override fun isConnected(): Boolean = pty?.isAlive == true

    override fun setOutputStream(outputStream: OutputStream?) {
        output = outputStream
    }

    override fun setRenderingSuspender(renderingSuspender: Consumer<Boolean>?) {}

    override fun write(data: ByteArray) {
        try {
            pty?.outputStream?.run {
                write(data)
                flush()
            }
        } catch (e: IOException) {
            ErrorLogger.logException(e)
        }
    }

    override fun writeUserInput(data: ByteArray) = write(data)

    override fun onTerminalSessionTypeUpdate(type: TerminalSessionType?) {}

    override fun resizeImpl(col: Int, row: Int, xpixel: Int, ypixel: Int): Boolean {
        rows = row
        columns = col
        pty?.resize(row, col)
        return true
    }

    private companion object {
        const val TERMINAL_TYPE = "xterm-256color"
        const val BUFFER_SIZE = 8192
    }
}

/*
 * Stand-in for the device's process and pseudo-terminal layer (on a device, native code that
 * starts a shell on a new pty). Here script(1) opens the pty and runs the shell on it, as the test
 * SSH server's shell does; where the given shell path does not exist on this machine (a device's
 * /system/bin/sh), /bin/sh runs instead. The shell's output and input go through script's pipes;
 * a resize sets the pty's window size with stty(1), which signals the shell as the pty would.
 */
package com.valmenex.terminal.pty

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Paths

class PtyProcess private constructor(private val process: Process, private val tty: String?) {

    /** What the shell writes to the terminal. */
    val inputStream: InputStream get() = process.inputStream

    /** What is typed into the terminal. */
    val outputStream: OutputStream get() = process.outputStream

    val isAlive: Boolean get() = process.isAlive

    fun resize(rows: Int, columns: Int) {
        val tty = tty ?: return
        ProcessBuilder("stty", "-F", tty, "rows", rows.toString(), "cols", columns.toString()).start().waitFor()
    }

    /** Ends the shell, what it started, and the pty. */
    fun destroy() {
        process.descendants().forEach { it.destroyForcibly() }
        process.destroyForcibly()
    }

    companion object {
        private const val START_TIMEOUT_MS = 10_000L

        /** Runs the shell interactively on a new pty of the given size and terminal type. */
        @JvmStatic
        fun start(shellPath: String, term: String, rows: Int, columns: Int): PtyProcess {
            val shell = shellPath.takeIf { File(it).canExecute() } ?: "/bin/sh"
            val process = ProcessBuilder("script", "-qf", "/dev/null").redirectErrorStream(true).apply {
                environment()["SHELL"] = shell
                environment()["TERM"] = term
            }.start()
            // The shell that script starts has the pty's terminal side as its input.
            val end = System.currentTimeMillis() + START_TIMEOUT_MS
            var tty: String? = null
            while (tty == null && process.isAlive && System.currentTimeMillis() < end) {
                tty = process.children().toList().firstNotNullOfOrNull { ttyOf(it.pid()) }
                if (tty == null) Thread.sleep(10)
            }
            return PtyProcess(process, tty).apply { resize(rows, columns) }
        }

        private fun ttyOf(pid: Long): String? =
            runCatching { Files.readSymbolicLink(Paths.get("/proc/$pid/fd/0")).toString() }.getOrNull()
                ?.takeIf { it.startsWith("/dev/pts/") }
    }
}

/*
 * Types a shell integration script into a new SSH session once, then hands control back. start
 * arms a settle deadline. install arms a readiness timeout and polls checkShellIsReady on the
 * main-thread handler until the marker stream reports quiet output with bracketed paste on. The
 * script is then written, and either onMarker or onTimeout ends the pending phase. Every route
 * ends in settle, which flushes input held by holdUserInput under inputLock and runs onSettled at
 * most once. wrapOutputStream must be called before start, because start settles at once while
 * markerStream is null.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.os.Handler
import android.os.Looper

import com.valmenex.torsano.libtermius.wrappers.arch.SHELL_INTEGRATION_END_MARKER
import com.valmenex.torsano.libtermius.wrappers.arch.ShellIntegrationScript
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

import cli.ShellIntegrationInfo

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

/**
 * Installs shell integration into a fresh SSH shell:
 * 1. waits until the shell output has been quiet and bracketed paste mode is on,
 *    then enters the alternate screen, suspends rendering and types the script;
 * 2. waits for the end marker in the shell output;
 * 3. leaves the alternate screen once output is quiet and resumes rendering;
 * 4. settles: held user input is flushed and [onSettled] runs.
 * Any failure or timeout leaves the alternate screen and settles right away.
 */
class ShellIntegrationInstaller(
    private val sshOptions: SshOptions,
    private val sshClient: LibTorsanoSshClient,
    private val isEnabled: Boolean,
    private val onSettled: Runnable
) {

    /**
     * True from install until the marker, a timeout, user input or stopAll; compareAndSet on it
     * decides which competing path does the cleanup and logging.
     */
    private val isPending = AtomicBoolean(false)
    /**
     * Makes settle flush and run onSettled at most once; cancel also sets it, so a later settle
     * does nothing.
     */
    private val isSettled = AtomicBoolean(false)
    /**
     * Every delayed step below runs on the main looper, so the posted runnables never overlap each
     * other.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Kept as fields so that removeCallbacks cancels exactly the instance that was posted.
     */
    private val timeoutRunnable = Runnable { onTimeout() }
    private val quietCheckRunnable = Runnable { checkShellIsReady() }
    private val leaveRunnable = Runnable { leaveAlternateScreenWhenQuiet() }
    private val settleDeadlineRunnable = Runnable { onSettleDeadline() }

    /** Suspends (true) or resumes (false) terminal rendering while the script runs. */
    @Volatile
    private var renderingSuspender: Consumer<Boolean>? = null

    /**
     * Set when the enter sequence is injected and cleared by compareAndSet in
     * leaveAlternateScreen, so leaving and resuming rendering happen once per enter.
     */
    private val isInAlternateScreen = AtomicBoolean(false)

    /**
     * Wall-clock time after which leaveAlternateScreenWhenQuiet stops waiting for quiet output;
     * onMarker sets it to now plus LEAVE_TIMEOUT_MS.
     */
    @Volatile
    private var leaveDeadlineMs = 0L

    /** Set once the script has been typed; from then on user input is held until settled. */
    private var isScriptTyped = false
    /**
     * Guards isScriptTyped and heldInput, so each chunk is either held before settle flushes or
     * passed through after it.
     */
    private val inputLock = Any()
    private val heldInput = ByteArrayOutputStream()

    /**
     * Non-null only from install until the script is typed or the setup stops; checkShellIsReady
     * returns early once it is null.
     */
    @Volatile
    private var pendingScript: ShellIntegrationScript? = null
    /**
     * Assigned by wrapOutputStream; start will not install while it is null.
     */
    private var markerStream: ShellIntegrationMarkerOutputStream? = null

    /**
     * Called by install and then through quietCheckRunnable, re-posting itself until the checks
     * pass, while timeoutRunnable bounds the total wait to READINESS_TIMEOUT_MS.
     */
    private fun checkShellIsReady() {
        val stream = markerStream
        val script = pendingScript
        if (stream == null || script == null || !isPending.get()) {
            return
        }

        // Wait until the shell output has been quiet for a while.
        val quietForMs = stream.getMillisSinceLastOutput()
        // Example: output 300 ms ago schedules a re-check in 700 ms; with no output yet (-1) the
        // re-check waits a full QUIET_PERIOD_MS.
        if (quietForMs < QUIET_PERIOD_MS) {
            handler.postDelayed(
                quietCheckRunnable,
                if (quietForMs < 0) QUIET_PERIOD_MS else QUIET_PERIOD_MS - quietForMs
            )
            return
        }

        // While bracketed paste is still null or false, polling continues once per QUIET_PERIOD_MS
        // until the readiness timeout fires.
        if (!isWaitingForInput(stream)) {
            handler.postDelayed(quietCheckRunnable, QUIET_PERIOD_MS)
            return
        }

        // Install only at a readline-style prompt.
        // If recent output is a selection screen, update prompt, or
        // alternate-screen app, fail safe instead of typing the script into it.
        val startupOutput = stream.getStartupOutput()
        if (isSafeToType(startupOutput)) {
            synchronized(inputLock) {

                // Rechecked under the lock because user input or a timeout may have stopped the
                // setup since the checks above; setting isScriptTyped here makes holdUserInput
                // hold every chunk from now on.
                if (isPending.get()) {
                    isScriptTyped = true
                    pendingScript = null

                    // Suspend rendering while the script runs in the alternate screen.
                    isInAlternateScreen.set(true)
                    renderingSuspender?.accept(true)

                    // Entered before the script is sent, so the script's echo and output land on
                    // the alternate screen that is left afterwards.
                    stream.injectOutput(ENTER_ALTERNATE_SCREEN)
                    // Scanning starts only now, so the marker search covers only output that
                    // follows the typed script.
                    stream.isScanning = true

                    // Replaces the readiness timeout with RESPONSE_TIMEOUT_MS, which now bounds
                    // the wait for the end marker.
                    handler.removeCallbacks(timeoutRunnable)
                    handler.postDelayed(timeoutRunnable, RESPONSE_TIMEOUT_MS)

                    sshClient.write(script.bytes)
                }
            }
        } else {
            // Unsafe startup output counts as a failure: onTimeout logs it, clears the pending
            // state and settles.
            onTimeout()
        }
    }

    /**
     * Checks all captured startup output, so a listed prompt or an alternate-screen enter anywhere
     * in it blocks the install.
     */
    private fun isSafeToType(text: String): Boolean {
        if (NON_SHELL_PROMPTS.any { text.contains(it) }) return false
        return ALTERNATE_SCREEN_SEQUENCES.none { text.contains(it) }
    }

    /**
     * Requires a host, a username and a lowercased server software version that contains OPEN_SSH
     * but not WINDOWS.
     */
    private fun isSupported(): Boolean {
        val version = sshOptions.softwareVersion.lowercase()
        return !sshOptions.host.isNullOrBlank() &&
                !sshOptions.username.isNullOrBlank() &&
                version.contains(OPEN_SSH) &&
                !version.contains(WINDOWS)
    }

    private fun isWaitingForInput(stream: ShellIntegrationMarkerOutputStream): Boolean =
        stream.bracketedPasteMode == true

    /**
     * Does nothing unless the enter sequence was injected and not yet left; rendering resumes
     * REDRAW_DELAY_MS after the leave sequence is written.
     */
    private fun leaveAlternateScreen() {
        if (isInAlternateScreen.compareAndSet(true, false)) {
            // Resume rendering after a short redraw delay.
            markerStream?.injectOutput(LEAVE_ALTERNATE_SCREEN)
            handler.postDelayed({ renderingSuspender?.accept(false) }, REDRAW_DELAY_MS)
        }
    }

    /**
     * Posted by onMarker, it re-posts itself until output has been quiet for LEAVE_QUIET_PERIOD_MS
     * or leaveDeadlineMs has passed. Example: output 50 ms ago schedules a re-check in 150 ms.
     */
    private fun leaveAlternateScreenWhenQuiet() {
        val stream = markerStream
        // Delay leaving the alternate screen until output has been quiet
        // for a while or the leave deadline has passed.
        val quietForMs = stream?.getMillisSinceLastOutput() ?: -1L
        val isQuiet =
            quietForMs >= LEAVE_QUIET_PERIOD_MS ||
                    System.currentTimeMillis() >= leaveDeadlineMs

        if (!isQuiet) {
            handler.postDelayed(leaveRunnable, LEAVE_QUIET_PERIOD_MS - quietForMs.coerceAtLeast(0L))
            return
        }

        leaveAlternateScreen()
        settle()
    }

    /**
     * Level 1 is used for the started, enabled and skipped messages, and 2 for the failure
     * message.
     */
    private fun log(level: Int, messageRes: Int) {
        sshOptions.onLogMessage(1, level, TermiusApplication.getAppContext().getString(messageRes))
    }

    /**
     * Called from the stream's write path when the end marker is seen; compareAndSet keeps it
     * inert after a timeout or stop has already ended the pending phase.
     */
    private fun onMarker() {
        if (isPending.compareAndSet(true, false)) {
            handler.removeCallbacks(timeoutRunnable)
            markerStream?.isScanning = false

            // Output may continue after the marker; leave the alternate screen and
            // flush held user input only once the terminal has been quiet.
            leaveDeadlineMs = System.currentTimeMillis() + LEAVE_TIMEOUT_MS
            handler.post(leaveRunnable)

            log(LibTorsanoSshClient.LEVEL_INFO, R.string.connection_log_message_shell_integration_enabled)
        }
    }

    private fun onSettleDeadline() {
        onTimeout()
    }

    /**
     * Shared failure path for both timeouts, unsafe output and the settle deadline. Cleanup and
     * the failure log run only while still pending, but settle always runs.
     */
    private fun onTimeout() {
        if (isPending.compareAndSet(true, false)) {
            handler.removeCallbacks(quietCheckRunnable)
            pendingScript = null
            markerStream?.isScanning = false
            leaveAlternateScreen()
            log(LibTorsanoSshClient.LEVEL_ERROR, R.string.connection_log_message_shell_integration_failed)
        }
        settle()
    }

    /**
     * Held input goes out in one write, in the order it was typed, before onSettled runs;
     * onSettled is called outside the lock.
     */
    private fun settle() {
        synchronized(inputLock) {
            if (!isSettled.compareAndSet(false, true)) return
            handler.removeCallbacks(settleDeadlineRunnable)
            if (heldInput.size() > 0) {
                sshClient.write(heldInput.toByteArray())
                heldInput.reset()
            }
        }
        onSettled.run()
    }

    /**
     * Clears the pending state and every posted step, but neither leaves the alternate screen nor
     * settles; the callers do that.
     */
    private fun stopAll() {
        isPending.set(false)
        pendingScript = null
        markerStream?.isScanning = false
        handler.removeCallbacks(timeoutRunnable)
        handler.removeCallbacks(quietCheckRunnable)
        handler.removeCallbacks(leaveRunnable)
        handler.removeCallbacks(settleDeadlineRunnable)
    }

    /** Abandons the setup without running [onSettled]; held keystrokes are discarded. */
    fun cancel() {
        // Under the lock, so later holdUserInput calls return false and a later settle returns
        // without running onSettled.
        synchronized(inputLock) {
            isSettled.set(true)
            heldInput.reset()
        }
        stopAll()
    }

    /** Stops the setup, leaves the alternate screen and settles immediately. */
    fun finishNow() {
        stopAll()
        leaveAlternateScreen()
        settle()
    }

    /**
     * Called with every chunk the user types. Before the script is typed, any
     * input stops the setup and is left to the caller; once the script is
     * typed, input is held and flushed in order when the setup settles.
     *
     * @return true if the chunk was held and must not be sent by the caller.
     */
    fun holdUserInput(data: ByteArray): Boolean {
        // True only if the setup was still pending, so the skipped message is logged only when
        // input actually interrupted it.
        var changed: Boolean
        synchronized(inputLock) {
            if (isSettled.get()) return false
            if (isScriptTyped) {
                heldInput.write(data)
                return true
            }
            changed = isPending.get()
            stopAll()
        }
        if (changed) {
            log(LibTorsanoSshClient.LEVEL_INFO, R.string.connection_log_message_shell_integration_skipped)
        }
        // Settles on the first chunk typed before the script; later chunks find isSettled set and
        // pass straight through.
        finishNow()
        return false
    }

    /**
     * Does nothing after settling or while already pending; a cli type with no script settles at
     * once.
     */
    fun install(cliType: ShellIntegrationInfo) {
        if (isSettled.get()) return
        val script = ShellIntegrationScript.forCliType(cliType) ?: run {
            settle()
            return
        }
        if (!isPending.compareAndSet(false, true)) return
        log(LibTorsanoSshClient.LEVEL_INFO, R.string.connection_log_message_shell_integration_started)
        pendingScript = script
        // Bounds how long checkShellIsReady may poll before onTimeout settles.
        handler.postDelayed(timeoutRunnable, READINESS_TIMEOUT_MS)
        checkShellIsReady()
    }

    fun setRenderingSuspender(renderingSuspender: Consumer<Boolean>?) {
        this.renderingSuspender = renderingSuspender
    }

    /**
     * When enabled, allowed, wrapped and supported, only the SETTLE_TIMEOUT_MS deadline is armed
     * and install is expected next; otherwise this settles immediately.
     */
    fun start(canInstall: Boolean) {
        if (isEnabled && canInstall && markerStream != null && isSupported()) {
            handler.postDelayed(settleDeadlineRunnable, SETTLE_TIMEOUT_MS)
            return
        }
        settle()
    }

    /**
     * The terminal output must be written through the returned stream, because readiness, quiet
     * checks and marker detection all read markerStream.
     */
    fun wrapOutputStream(delegate: OutputStream): OutputStream =
        ShellIntegrationMarkerOutputStream(delegate, SHELL_INTEGRATION_END_MARKER) { onMarker() }
            .also { markerStream = it }

    companion object {
        private const val OPEN_SSH = "openssh"
        private const val WINDOWS = "win"

        /**
         * QUIET_PERIOD_MS is the silence required before typing, READINESS_TIMEOUT_MS the limit
         * for reaching a ready prompt, and RESPONSE_TIMEOUT_MS the limit for seeing the marker
         * after typing.
         */
        private const val QUIET_PERIOD_MS = 1_000L
        private const val READINESS_TIMEOUT_MS = 4_000L
        private const val RESPONSE_TIMEOUT_MS = 3_000L

        private const val LEAVE_QUIET_PERIOD_MS = 200L

        private const val REDRAW_DELAY_MS = 50L
        private const val LEAVE_TIMEOUT_MS = 2_000L
        private const val SETTLE_TIMEOUT_MS = 10_000L

        /**
         * DEC private mode 1049 set and reset, which enter and leave the alternate screen.
         */
        private val ENTER_ALTERNATE_SCREEN = "\u001B[?1049h".toByteArray()
        private val LEAVE_ALTERNATE_SCREEN = "\u001B[?1049l".toByteArray()

        /**
         * Substrings of interactive prompts that are not a shell command line; any of them in the
         * startup output blocks typing.
         */
        private val NON_SHELL_PROMPTS = listOf(
            "Type a key",
            "Type one of the keys in parentheses",
            "Would you like to check for updates?",
            "Would you like to update?",
            "There was an error updating. Try again later?"
        )

        /**
         * Set sequences for alternate-screen modes 47, 1047 and 1049; finding one means a
         * full-screen program drew during startup.
         */
        private val ALTERNATE_SCREEN_SEQUENCES = listOf(
            "\u001B[?47h",
            "\u001B[?1047h",
            "\u001B[?1049h"
        )
    }
}

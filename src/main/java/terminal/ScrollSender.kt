/*
 * Turns signed scroll counts into text for a terminal session, either as repeated mouse wheel
 * reports or as repeated up and down arrow key sequences. Each public entry point first checks
 * whether the emulator will take scroll input, then adds the new delta to its own pending
 * remainder and sends only whole steps through the private builders. The two remainders are
 * instance state, so one instance should serve one scroll source. Each remainder is cleared
 * whenever its own entry point refuses input.
 */
package terminal

import android.view.KeyEvent
import app.terminal2.TerminalSession as TerminalEmulator
import transport.TransportType
import kotlin.math.abs

/**
 * Turns scroll input into terminal input: mouse wheel reports, or repeated arrow keys when mouse
 * reporting is off.
 */
class ScrollSender {
    /** Builds the input for [lines] scroll steps; positive counts scroll up. */
    private fun buildScrollSequence(
        terminal: TerminalEmulator,
        mouseReporting: Boolean,
        lines: Int,
        x: Float,
        y: Float,
        metaState: Int,
    ): String {
        // A positive count means up, so the sign picks the direction and the magnitude sets the
        // repeat count.
        val isUp = lines > 0
        val lineCount = abs(lines)
        return if (mouseReporting) {
            // Wheel buttons 4 and 5 stand for up and down here.
            buildMouseReport(terminal, if (isUp) 4 else 5, lineCount, x, y, metaState)
        } else {
            buildArrowKeys(terminal, isUp, lineCount, metaState)
        }
    }

    /** Repeats one mouse report [repeat] times; empty when the emulator returns no report. */
    private fun buildMouseReport(
        terminal: TerminalEmulator,
        button: Int,
        repeat: Int,
        x: Float,
        y: Float,
        metaState: Int,
    ): String {
        // The same single report is repeated rather than encoded once per step, so every step
        // carries the same position and modifiers.
        val report = terminal.encodeMouse(0, button, metaState, x, y)
        return report?.let { String(it, Charsets.UTF_8).repeat(repeat) } ?: ""
    }

    /** Repeats the up or down arrow key sequence, [ARROW_KEYS_PER_NOTCH] times per line. */
    private fun buildArrowKeys(terminal: TerminalEmulator, isUp: Boolean, lineCount: Int, metaState: Int): String {
        val keyCode = if (isUp) KeyEvent.KEYCODE_DPAD_UP else KeyEvent.KEYCODE_DPAD_DOWN
        // If the emulator gives no sequence for the key, the result is empty and the caller sends
        // an empty string.
        val keySequence = terminal.encodeKey(keyCode, 1, metaState, false)
        return keySequence?.let { String(it, Charsets.UTF_8).repeat(lineCount * ARROW_KEYS_PER_NOTCH) } ?: ""
    }

    /**
     * Accumulates scroll steps and sends each whole pair of them to the terminal. Returns false and
     * drops the remainder when the emulator is not tracking the mouse (unless the session runs over
     * mosh with application cursor keys) or when [touchscreenInputEngaged] is set; otherwise true.
     */
    fun sendScroll(
        session: TerminalSession,
        repeat: Int,
        touchscreenInputEngaged: Boolean,
        mouseReporting: Boolean,
        x: Float,
        y: Float,
        metaState: Int,
    ): Boolean {
        val terminal = session.terminalEmulator
        // Scrolling still goes through over mosh when application cursor keys are on, even without
        // mouse tracking.
        val acceptsScroll = terminal.mouseTrackingMode != -1 || (session.transportType == TransportType.MOSH && terminal.isApplicationCursorKeys)
        if (!acceptsScroll || touchscreenInputEngaged) {
            pendingLines = 0
            return false
        }
        // A zero delta leaves the pending remainder untouched.
        if (repeat == 0) return true

        // The delta is subtracted, so a negative repeat becomes a positive total and scrolls up.
        val totalLines = pendingLines - repeat
        // Integer division truncates toward zero, so with pending 0 and repeat -3 the total is 3,
        // giving 1 step up and leaving 1 pending.
        val mouseLinesToScroll = totalLines / ARROW_KEYS_PER_NOTCH
        // The remainder keeps the total's sign, so a total of -3 sends 1 step down and leaves -1
        // pending.
        pendingLines = totalLines % ARROW_KEYS_PER_NOTCH

        if (mouseLinesToScroll != 0) {
            session.sendText(buildScrollSequence(terminal, mouseReporting, mouseLinesToScroll, x, y, metaState))
        }
        return true
    }

    /**
     * Accumulates fractional scroll deltas and sends whole steps as mouse reports with buttons 6
     * and 7. Returns false and drops the remainder unless the emulator is tracking the mouse,
     * [touchscreenInputEngaged] is off and [mouseReporting] is on.
     */
    fun sendSmoothScroll(
        session: TerminalSession,
        repeat: Float,
        touchscreenInputEngaged: Boolean,
        mouseReporting: Boolean,
        x: Float,
        y: Float,
        metaState: Int,
    ): Boolean {
        val terminal = session.terminalEmulator
        if (terminal.mouseTrackingMode == -1 || touchscreenInputEngaged || !mouseReporting) {
            pendingFraction = 0f
            return false
        }

        // With pending 0.3 and repeat 1.9 the total is 2.2, giving 2 steps and keeping 0.2.
        val total = pendingFraction + repeat
        // toInt truncates toward zero, so a total of -1.5 sends one step and keeps -0.5.
        val lines = total.toInt()
        pendingFraction = total - lines
        if (lines == 0) return true

        // Here positive steps use button 7 and negative ones button 6, and the count is sent as
        // its magnitude.
        val button = if (lines > 0) 7 else 6
        session.sendText(buildMouseReport(terminal, button, abs(lines), x, y, metaState))
        return true
    }

    /**
     * Whole-step remainder for sendScroll, always between -1 and 1 after an update.
     */
    private var pendingLines = 0
    /**
     * Fractional remainder for sendSmoothScroll, always strictly between -1 and 1 after an update.
     */
    private var pendingFraction = 0f

    companion object {
        /**
         * Two accumulated steps make one scrolled line, and one line in arrow key mode sends two
         * arrow keys.
         */
        private const val ARROW_KEYS_PER_NOTCH = 2
    }
}

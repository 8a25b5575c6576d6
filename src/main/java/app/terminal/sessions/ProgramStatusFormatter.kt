/*
 * Turns terminal program status records into display names, localized labels and a single most
 * urgent status. States 0, 1, 2 and 4 map to idle, working, done and error; any other state is
 * treated as blocked and refined by kind. Text taken from records passes through stripFormatChars
 * before display.
 */
package app.terminal.sessions

import android.content.Context
import com.server.auditor.ssh.client.R
import com.torsano.terminal.emulator.TerminalEmulator

object ProgramStatusFormatter {
    // Program states ordered by priority: blocked, error, done, working, idle
    private val priorityStates = listOf(3, 4, 2, 1, 0)

    private val attentionStates = listOf(3, 4, 2, 1)

    private fun findAppByPath(id: String, statuses: Map<String, TerminalEmulator.ProgramStatus>): String {
        // Starts from the status id and looks up each path the loop produces, stopping at the
        // first record with a non-empty app name; returns an empty string if the path empties
        // first.
        var path = id
        while (path.isNotEmpty()) {
            path = path.substringBeforeLast('/', "")
            statuses[path]?.app?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        return ""
    }

    fun getDisplayName(status: TerminalEmulator.ProgramStatus, records: Map<String, TerminalEmulator.ProgramStatus>): String {
        val name = status.app
        val displayName = if (name.isEmpty()) findAppByPath(status.id, records) else name
        return stripFormatChars(displayName.ifEmpty { status.title })
    }

    fun getStatusLabel(context: Context, status: TerminalEmulator.ProgramStatus): String {
        val resId = when (status.state) {
            0 -> R.string.program_status_idle
            1 -> R.string.program_status_working
            2 -> R.string.program_status_done
            4 -> R.string.program_status_error
            // Any other state counts as blocked
            else -> when (status.kind) {
                1 -> R.string.program_status_blocked_permission
                2 -> R.string.program_status_blocked_question
                3 -> R.string.program_status_blocked_auth
                else -> R.string.program_status_blocked
            }
        }
        return context.getString(resId)
    }

    fun getStatusText(context: Context, status: TerminalEmulator.ProgramStatus): String {
        val label = getStatusLabel(context, status)
        val custom = stripFormatChars(status.message)
        return if (custom.isEmpty()) label else context.getString(R.string.program_status_text, label, custom)
    }

    /**
     * True for any listed non-idle state, or for an idle status that carries a message, e.g. state
     * 0 with message "x".
     */
    fun needsAttention(status: TerminalEmulator.ProgramStatus): Boolean =
        status.state in attentionStates || status.message.isNotEmpty()

    /**
     * Of the statuses as a list, keeps those whose state is listed and returns the one
     * whose state comes earliest in priorityStates. For example, states 1 and 4 have indexes 3 and
     * 1, so the state 4 record wins. Ties keep the first one encountered, and no match gives null.
     */
    fun findPriorityStatus(records: Map<String, TerminalEmulator.ProgramStatus>): TerminalEmulator.ProgramStatus? =
        records.values.toList()
            .filter { it.state in priorityStates }
            .minByOrNull { priorityStates.indexOf(it.state) }

    fun stripFormatChars(text: String): String {
        val sb = StringBuilder()
        for (ch in text) {
            // Character.FORMAT is a Byte, hence the toInt. The check drops Unicode format
            // characters such as zero-width joiners before the result is trimmed.
            if (Character.getType(ch) != Character.FORMAT.toInt()) {
                sb.append(ch)
            }
        }
        return sb.toString().trim()
    }
}

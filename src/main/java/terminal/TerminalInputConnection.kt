/*
 * Gives the soft keyboard a private editable buffer and turns each change to it into terminal
 * input. Edits from the IME go through BaseInputConnection into that buffer, and syncEditable then
 * compares the buffer with the last snapshot, sending backspaces for removed characters and text
 * for added ones. Batch edits put syncing off until the outermost batch ends, but for a line
 * break or a non-modifier key event, which sync at once. Line breaks, non-modifier key events and
 * oversized buffers clear the buffer and restart input, so the IME starts each line from an empty
 * field.
 */
package terminal

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethodManager

/**
 * IME input connection that lets the soft keyboard edit a scratch buffer and forwards the changes
 * of that buffer into the terminal as text and backspaces.
 */
class TerminalInputConnection(
    private val targetView: View,
    private val onData: (CharSequence) -> Unit,
    private val onBackspace: (Int) -> Unit,
    private val onReceiveSendKeyEvent: (KeyEvent) -> Boolean,
    private val onCommitContent: ((InputContentInfo) -> Boolean)?,
) : BaseInputConnection(targetView, true) {
    /** Editable buffer the IME sees. */
    override fun getEditable(): Editable = editable

    /**
     * Context menu actions are accepted but have no effect.
     */
    override fun performContextMenuAction(id: Int): Boolean = true

    /**
     * Editor actions such as the IME's action key are reported as handled and do nothing.
     */
    override fun performEditorAction(actionId: Int): Boolean = true

    override fun performPrivateCommand(
        action: String?,
        data: Bundle?,
    ): Boolean = true

    /**
     * Nested batches only raise the depth, and syncing waits until endBatchEdit brings it back to
     * zero.
     */
    override fun beginBatchEdit(): Boolean {
        batchDepth++
        return true
    }

    /**
     * No restart is posted here because the connection is going away.
     */
    override fun closeConnection() {
        super.closeConnection()
        reset(restart = false)
    }

    override fun commitCompletion(text: CompletionInfo?): Boolean = true

    /**
     * A supplied handler decides alone whether content is accepted, and the base class is used
     * only when there is none.
     */
    override fun commitContent(
        inputContentInfo: InputContentInfo,
        flags: Int,
        opts: Bundle?,
    ): Boolean {
        val handler = onCommitContent
        if (handler != null) {
            return handler(inputContentInfo)
        }
        return super.commitContent(inputContentInfo, flags, opts)
    }

    override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean = true

    /**
     * The base class writes the text into the buffer first, so the sync can send only what was
     * added.
     */
    override fun commitText(
        text: CharSequence,
        newCursorPosition: Int,
    ): Boolean {
        val result = super.commitText(text, newCursorPosition)
        syncIfIdle()
        // A committed line break ends the line, so the buffer is sent (even inside a batch), then
        // cleared and input restarted to drop any stale IME state.
        if (text.indexOfAny(LINE_BREAK_CHARS) >= 0) {
            syncEditable()
            reset()
        }
        return result
    }

    /**
     * The cursor is read before the base deletion because the deletion moves it.
     */
    override fun deleteSurroundingText(
        beforeLength: Int,
        afterLength: Int,
    ): Boolean {
        val cursorBefore = Selection.getSelectionStart(editable).coerceAtLeast(0)
        val result = super.deleteSurroundingText(beforeLength, afterLength)
        syncIfIdle()
        // If the IME asks to delete more than the buffer holds before the cursor, the missing
        // backspaces go to the terminal. With an empty buffer and a request of 1, the sync finds
        // no change and this sends the only backspace.
        if (beforeLength > cursorBefore) {
            notifyBackspace(beforeLength - cursorBefore)
        }
        return result
    }

    override fun deleteSurroundingTextInCodePoints(
        beforeLength: Int,
        afterLength: Int,
    ): Boolean {
        val cursorBefore = Selection.getSelectionStart(editable).coerceAtLeast(0)
        val result = super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
        syncIfIdle()
        if (beforeLength > cursorBefore) {
            notifyBackspace(beforeLength - cursorBefore)
        }
        return result
    }

    /**
     * Unbalanced extra calls cannot push the depth below zero, and each call made at depth zero
     * syncs again.
     */
    override fun endBatchEdit(): Boolean {
        if (batchDepth > 0) {
            batchDepth--
        }
        if (batchDepth == 0) {
            syncEditable()
        }
        return true
    }

    override fun finishComposingText(): Boolean {
        val result = super.finishComposingText()
        syncIfIdle()
        return result
    }

    /**
     * No automatic capitalisation is requested, since the buffer is not a prose field.
     */
    override fun getCursorCapsMode(reqModes: Int): Int = 0

    /**
     * The whole buffer is always reported from offset 0, and -1 partial offsets mark a full rather
     * than partial update.
     */
    override fun getExtractedText(
        request: ExtractedTextRequest?,
        flags: Int,
    ): ExtractedText =
        ExtractedText().apply {
            text = editable.toString()
            startOffset = 0
            partialStartOffset = -1
            partialEndOffset = -1
            selectionStart = Selection.getSelectionStart(editable).coerceAtLeast(0)
            selectionEnd = Selection.getSelectionEnd(editable).coerceAtLeast(0)
        }

    override fun reportFullscreenMode(enabled: Boolean): Boolean = true

    override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean = true

    /**
     * Modifier keys go to the base class so they can update meta state instead of reaching the
     * terminal.
     */
    override fun sendKeyEvent(event: KeyEvent): Boolean {
        if (KeyEvent.isModifierKey(event.keyCode)) {
            return super.sendKeyEvent(event)
        }
        // Delete key presses are routed through deleteSurroundingText so they either shrink the
        // buffer or become a backspace, and key-up events are consumed.
        if (event.keyCode == KeyEvent.KEYCODE_DEL) {
            return if (event.action == KeyEvent.ACTION_DOWN) {
                deleteSurroundingText(1, 0)
            } else {
                true
            }
        }
        // Any other key goes straight to the terminal, so pending buffer text is sent and the
        // buffer cleared first to keep later diffs from resending old text.
        syncEditable()
        reset()
        return onReceiveSendKeyEvent(event)
    }

    override fun setComposingRegion(
        start: Int,
        end: Int,
    ): Boolean {
        val result = super.setComposingRegion(start, end)
        syncIfIdle()
        return result
    }

    override fun setComposingText(
        text: CharSequence,
        newCursorPosition: Int,
    ): Boolean {
        val result = super.setComposingText(text, newCursorPosition)
        syncIfIdle()
        return result
    }

    override fun setSelection(
        start: Int,
        end: Int,
    ): Boolean = super.setSelection(start, end)

    /**
     * Clears the buffer and, if [restart] is set, asks the input method manager to restart input
     * on the target view.
     */
    fun reset(restart: Boolean = true) {
        editable.clear()
        editable.clearSpans()
        Selection.setSelection(editable, 0)
        lastText = ""
        if (restart) {
            // The restart is posted rather than run now because reset can be called from inside
            // IME callbacks.
            targetView.post { restartInput() }
        }
    }

    /**
     * Mirrors the editable into [lastText], translating the difference into backspaces and text sent
     * to the terminal. The buffer resets once it grows beyond 4000 characters.
     */
    private fun syncEditable() {
        // Without a change only the IME selection is refreshed.
        val currentText = editable.toString()
        if (currentText != lastText) {
            val previousLength = lastText.length
            val currentLength = currentText.length
            var diffIndex = 0
            val minLength = minOf(currentLength, previousLength)
            // Finds the length of the common prefix, and everything after it in the old snapshot
            // is treated as deleted.
            while (diffIndex < minLength && currentText[diffIndex] == lastText[diffIndex]) {
                diffIndex++
            }
            // With snapshot helo and buffer hello the common prefix is hel, so one backspace is
            // sent followed by lo.
            val backspaces = previousLength - diffIndex
            val newTextSegment = currentText.substring(diffIndex)
            // The snapshot is updated before the callbacks run, so a sync started from inside them
            // sees no difference.
            lastText = currentText
            if (backspaces > 0) {
                notifyBackspace(backspaces)
            }
            if (newTextSegment.isNotEmpty()) {
                onData(newTextSegment)
            }
            // The limit keeps the buffer and the prefix scan small, and reset also restarts input.
            if (lastText.length > 4000) {
                reset()
            }
        }
        // Runs on every sync, so the IME's idea of the cursor follows the buffer even when no text
        // changed.
        updateImeSelection()
    }

    private fun syncIfIdle() {
        if (batchDepth == 0) {
            syncEditable()
        }
    }

    private fun updateImeSelection() {
        // With no input method manager the update is skipped.
        val imm = inputMethodManager() ?: return
        val selectionStart = Selection.getSelectionStart(editable).coerceAtLeast(0)
        val selectionEnd = Selection.getSelectionEnd(editable).coerceAtLeast(0)
        val composingStart = BaseInputConnection.getComposingSpanStart(editable)
        val composingEnd = BaseInputConnection.getComposingSpanEnd(editable)
        imm.updateSelection(
            targetView,
            selectionStart,
            selectionEnd,
            composingStart,
            composingEnd,
        )
    }

    private fun inputMethodManager(): InputMethodManager? {
        val context: Context = targetView.context
        return context.getSystemService(InputMethodManager::class.java)
    }

    /**
     * Zero or negative counts never reach the callback.
     */
    private fun notifyBackspace(count: Int) {
        if (count <= 0) {
            return
        }
        onBackspace(count)
    }

    private fun restartInput() {
        val manager = inputMethodManager()
        manager?.restartInput(targetView)
    }

    /** Backing editable the IME edits. */
    private val editable: Editable =
        SpannableStringBuilder().apply {
            // The cursor starts at 0 so selection reads are valid before any edit.
            Selection.setSelection(this, 0)
        }

    /** Previous snapshot used to compute diffs and decide when the buffer has grown too large. */
    private var lastText: String = ""

    /**
     * Nesting depth of open batch edits, never below zero.
     */
    private var batchDepth: Int = 0

    private companion object {
        /** Characters that reset the buffer when committed. */
        private val LINE_BREAK_CHARS = charArrayOf('\n', '\r')
    }
}

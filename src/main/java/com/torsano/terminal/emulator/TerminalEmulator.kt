/*
 * Wraps a native terminal state machine behind one fair lock. Every public operation takes the
 * lock, checks that the native handle is still live, and calls the matching external function.
 * Operations that change screen or scroll state then refresh the cached Info object. Rendering
 * goes through snapshot, which has the native side fill a caller-owned Snapshot's parallel arrays,
 * grows them and retries on overflow, then adds Kotlin-side viewport, cursor and selection data.
 * Sub-cell touch scrolling is kept in scrollPx and merged into Info on each publish. Native events
 * arrive through the private onNative* methods, which decode UTF-8 and forward to Callbacks. After
 * dispose the handle is zero and every method returns its empty result.
 */
package com.torsano.terminal.emulator

import java.nio.charset.StandardCharsets
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Kotlin wrapper over libghostty-vt.
 *
 * Terminal state lives natively. The Kotlin side keeps the scroll pixel
 * accumulation used for touch scrolling.
 */
class TerminalEmulator(
    cols: Int,
    rows: Int,
    xtVersion: String,
    private val callbacks: Callbacks,
) {
    /**
     * Receives the events raised by native code through the onNative* bridges below. Text
     * parameters arrive already decoded from UTF-8. onWritePty and onClipboardWrite receive the
     * native byte arrays unchanged.
     */
    interface Callbacks {
        fun onWritePty(data: ByteArray)

        fun onBell()

        fun onClipboardWrite(data: ByteArray)

        fun onDesktopNotification(
            title: String,
            body: String,
        )

        fun onProgramStatus(status: ProgramStatus)

        fun onTitleChanged(title: String)

        fun onPwdChanged(path: String)

        fun onSemanticPrompt(
            kind: Int,
            status: Int,
            clickable: Boolean,
            exitCode: Int,
            aid: String,
            extra: String,
        )

        fun onReset()
    }

    /**
     * Immutable carrier built by onNativeProgramStatus. The four string fields are UTF-8 decoded
     * from native byte arrays, while state, kind and progress pass through untouched.
     */
    class ProgramStatus(
        val state: Int,
        val kind: Int,
        val progress: Int,
        val id: String,
        val app: String,
        val title: String,
        val message: String,
    )

    /**
     * Fair mode hands the lock to the longest-waiting thread, so a busy writer cannot starve a
     * render thread calling snapshot. Every method that reads or changes handle, scrollPx or the
     * scratch buffers must hold it.
     */
    private val lock = ReentrantLock(true)
    /**
     * Zero means not yet created or already disposed. Each public method checks it first, so calls
     * after dispose return their empty result instead of reaching native code.
     */
    private var handle: Long = 0L

    /** Accumulated pixel offset for smooth scrolling within a cell. */
    private var scrollPx = 0f

    /** Cached state, updated after each lock-protected mutation. */
    @Volatile
    var info = Info()
        /**
         * Only publishInfo and dispose assign this, always with a fresh Info rather than mutating
         * the old one. A lock-free reader such as isModeSet therefore sees one consistent set of
         * fields.
         */
        private set

    /** Scratch buffer for [nativeGetInfo]. */
    private val infoBuffer = IntArray(INFO_SIZE)

    /** Scratch buffer for [nativeSelectionRange]. */
    private val selectionRangeBuffer = IntArray(SELECTION_RANGE_SIZE)

    /**
     * Creation and the first publish happen before the object is returned. A caller therefore
     * never sees a live emulator with an empty Info.
     */
    init {
        handle = nativeCreate(cols, rows, xtVersion)
        // A zero handle would make every later call return its empty result, so allocation failure
        // is turned into an IllegalStateException right here.
        check(handle != 0L) { "libghostty-vt terminal allocation failed" }

        // publishInfo requires the lock, so it is taken even though no other thread can see this
        // object yet.
        lock.withLock { publishInfo() }
    }

    /** Copy a render snapshot into caller-owned reusable buffers. */
    @JvmOverloads
    fun snapshot(
        target: Snapshot,
        fillFromTop: Boolean = true,
        blankRowsBelow: Int = 0,
    ): Boolean =
        lock.withLock {
            // A disposed emulator leaves the target untouched and reports false.
            if (handle == 0L) return false

            // The return value is the cell count written, a negative value on failure, or
            // SNAPSHOT_TEXT_OVERFLOW when only the text buffer was too small.
            var total = nativeSnapshotInto(target, fillFromTop, blankRowsBelow)

            // Grow the buffers and retry while the native side reports they are too small.
            var attempt = 0
            // The loop stops after SNAPSHOT_MAX_RETRIES regrowths, so the native side cannot force
            // unbounded reallocation. For example, a 4000-cell target asked for 6000 cells grows
            // once to 6000 and retries.
            while (attempt < SNAPSHOT_MAX_RETRIES &&
                (total > target.capacity || total == SNAPSHOT_TEXT_OVERFLOW)
            ) {
                // On text overflow only the CharArray is resized, using the length the native side
                // leaves in the header. The per-cell arrays keep their contents.
                if (total == SNAPSHOT_TEXT_OVERFLOW) {
                    target.ensureTextCapacity(target.header[HEADER_TEXT_LEN])
                } else {
                    // ensureCapacity also grows the text buffer to two units per cell, so one
                    // retry covers both shortages.
                    target.ensureCapacity(total)
                }

                total = nativeSnapshotInto(target, fillFromTop, blankRowsBelow)
                attempt++
            }
            // Fails on a negative result, or when the retries ran out with the buffers still too
            // small. In both cases the header is not read, so the target keeps its previous
            // metadata.
            if (total < 0 || total > target.capacity) return false
            // The header must be read before the Kotlin-side steps below, because they rely on
            // rows, cols, nextRows and cursorHasValue from this call.
            target.readHeader()

            // Record the viewport top and scroll residual from the same published info.
            val scrollSnap = info
            // Both values come from one local copy of info, so viewportTop and scrollPx always
            // describe the same publish even if another publish replaces info meanwhile.
            target.viewportTop = scrollSnap.scrollOffset
            // Info.scrollPx is already zero at the live bottom and on the alternate screen, so the
            // renderer applies no partial-row offset there.
            target.scrollPx = scrollSnap.scrollPx
            // Live = pinned to the newest output.
            target.isViewportLive = target.viewportTop == scrollSnap.activeStart

            // Place a cursor that falls in the rows below the viewport.
            placeCursorBelowViewport(target, scrollSnap)

            // Fill in the selection, including rows below the viewport.
            fillSelection(target)

            // Buffers were reallocated: force a full redraw.
            if (attempt > 0) {
                // New arrays start empty, so a partial redraw based on the old dirty rows would
                // leave cells unpainted.
                target.dirty = DIRTY_FULL
            }
            // Reached only when the header was read and all Kotlin-side fields were filled.
            true
        }

    /**
     * Passes fillFromTop through as the native followLive flag and hands every current buffer of
     * the snapshot in one call. After ensureCapacity it must be called again, because the arrays
     * are replaced rather than resized.
     */
    private fun nativeSnapshotInto(
        snapshot: Snapshot,
        fillFromTop: Boolean,
        blankRowsBelow: Int,
    ): Int =
        nativeSnapshot(
            handle,
            snapshot.codepoints,
            snapshot.foreground,
            snapshot.background,
            snapshot.flags,
            snapshot.offsets,
            snapshot.selection,
            snapshot.rowFlags,
            snapshot.text,
            snapshot.header,
            fillFromTop,
            blankRowsBelow,
        )

    /** Shows the cursor when it sits in the extra rows below the viewport. */
    private fun placeCursorBelowViewport(
        snapshot: Snapshot,
        info: Info,
    ) {
        // Leaves the native cursor alone when the header already placed it, or when there are no
        // extra rows to search.
        if (snapshot.cursorHasValue || snapshot.nextRows == 0) return
        // Converts the cursor to view-relative rows. With scrollTotal 1000, scrollLength 24,
        // cursorY 5 and scrollOffset 955, activeStart is 976 and the result is 976 + 5 - 955 = 26.
        val row = info.activeStart + info.cursorY - info.scrollOffset
        val rows = snapshot.rows
        // Only rows in [rows, rows + nextRows) qualify. With rows 24 and nextRows 3, row 26 passes
        // and row 27 is rejected.
        if (row < rows || row >= rows + snapshot.nextRows) return
        val cols = snapshot.cols
        val cursorX = info.cursorX
        // A column outside the snapshot width would index the wrong cell in flags, so such a
        // cursor is dropped.
        if (cursorX < 0 || cursorX >= cols) return
        snapshot.cursorHasValue = true
        snapshot.cursorX = cursorX
        snapshot.cursorY = row
        // The cell index is row-major: row 26, column 4, cols 80 gives 2084. A spacer flag there
        // marks the right half of a wide character.
        snapshot.cursorWideTail = snapshot.flags[row * cols + cursorX] and FLAG_SPACER != 0
    }

    /** Caller must hold [lock]. */
    private fun fillSelection(snapshot: Snapshot) {
        // Every endpoint is reset first, so a snapshot reused across calls never keeps a stale
        // selection when nothing is selected now.
        snapshot.selectionStartCol = SELECTION_NONE
        snapshot.selectionStartRow = SELECTION_NONE
        snapshot.selectionEndCol = SELECTION_NONE
        snapshot.selectionEndRow = SELECTION_NONE
        val range = selectionRangeBuffer
        // The shared scratch buffer is used here, which is why the caller must hold the lock.
        if (!nativeSelectionRange(handle, range)) return
        // Ordering must come before both steps below, because they assume start precedes end in
        // buffer order.
        orderSelectionRange(range)
        placeSelectionHandles(snapshot, range)
        fillSelectionBelowViewport(snapshot, range)
    }

    /** Swaps the range ends so the start comes first in buffer order. */
    private fun orderSelectionRange(range: IntArray) {
        // The layout is startCol, startRow, endCol, endRow, following the *_IDX constants.
        val startRow = range[START_ROW_IDX]
        val endRow = range[END_ROW_IDX]
        // Swaps when the start row is below the end row, or when both rows match and the start
        // column is to the right. For example, (col 7, row 3) to (col 2, row 3) becomes (2, 3) to
        // (7, 3).
        if (startRow >= endRow && (startRow != endRow || range[START_COL_IDX] > range[END_COL_IDX])) {
            val startCol = range[START_COL_IDX]
            range[START_COL_IDX] = range[END_COL_IDX]
            range[START_ROW_IDX] = endRow
            range[END_COL_IDX] = startCol
            range[END_ROW_IDX] = startRow
        }
    }

    /** Sets the view-relative selection endpoints that fall inside the snapshot rows. */
    private fun placeSelectionHandles(
        snapshot: Snapshot,
        range: IntArray,
    ) {
        // Covers the viewport plus the extra rows below it, so a handle can sit in nextRows.
        val visibleRows = 0 until snapshot.rows + snapshot.nextRows
        // Native rows are absolute, so viewportTop is subtracted. With viewportTop 100, absolute
        // row 105 becomes view row 5.
        val startRow = range[START_ROW_IDX] - snapshot.viewportTop
        // Each end is placed independently. A selection that starts above the view sets only its
        // end handle, and the start stays SELECTION_NONE.
        if (startRow in visibleRows) {
            snapshot.selectionStartRow = startRow
            snapshot.selectionStartCol = range[START_COL_IDX]
        }
        val endRow = range[END_ROW_IDX] - snapshot.viewportTop
        if (endRow in visibleRows) {
            snapshot.selectionEndRow = endRow
            snapshot.selectionEndCol = range[END_COL_IDX]
        }
    }

    /** Packs the per-row selection columns for the rows below the viewport. */
    private fun fillSelectionBelowViewport(
        snapshot: Snapshot,
        range: IntArray,
    ) {
        // Only the extra rows are visited here, indexing selection by view row.
        for (row in snapshot.rows until snapshot.rows + snapshot.nextRows) {
            val absoluteRow = snapshot.viewportTop + row
            val startRow = range[START_ROW_IDX]
            val endRow = range[END_ROW_IDX]
            // Rows outside the selection are not written here.
            if (absoluteRow in startRow..endRow) {
                // Middle rows span the full width. For example, with cols 80 and a selection from
                // (5, 120) to (10, 125), absolute row 124 gets start 0 and end 79.
                val startCol = if (absoluteRow == startRow) range[START_COL_IDX] else 0
                val endCol = if (absoluteRow == endRow) range[END_COL_IDX] else snapshot.cols - 1
                // Packs the pair with end in the low 16 bits and start above it. Start 0 and end
                // 10 gives 10, and start 5 and end 79 gives 327759.
                snapshot.selection[row] = endCol or (startCol shl SELECTION_START_SHIFT)
            }
        }
    }

    /** Caller must hold [lock]. */
    private fun publishInfo() {
        // When the native read fails, the previous Info stays published.
        if (!nativeGetInfo(handle, infoBuffer, TRACKED_MODES)) return
        info =
            Info().also { out ->
                out.cols = infoBuffer[INFO_COLS]
                out.rows = infoBuffer[INFO_ROWS]
                out.cursorX = infoBuffer[INFO_CURSOR_X]
                out.cursorY = infoBuffer[INFO_CURSOR_Y]
                out.isCursorVisible = infoBuffer[INFO_CURSOR_VISIBLE] != 0
                out.isAlternateScreen = infoBuffer[INFO_ALT_SCREEN] != 0
                out.scrollTotal = infoBuffer[INFO_SCROLL_TOTAL]
                out.scrollOffset = infoBuffer[INFO_SCROLL_OFFSET]
                // The scroll offset is captured as the viewport's top row before the remaining
                // fields are filled.
                val scrollTop = out.scrollOffset
                out.scrollLength = infoBuffer[INFO_SCROLL_LEN]
                out.kittyKeyboardFlags = infoBuffer[INFO_KITTY_KEYBOARD_FLAGS]
                // Bit i is set when TRACKED_MODES[i] is active. The same array is passed to
                // nativeGetInfo, so the bit order always matches the lookups in trackedModeBit.
                out.modes = infoBuffer[INFO_MODES]
                // The pixel residual is exposed only while scrolled back on the primary screen. At
                // the live bottom, where the top equals activeStart, and on the alternate screen,
                // it reads as 0 while the private scrollPx keeps its value.
                out.scrollPx = if (scrollTop == out.activeStart || out.isAlternateScreen) 0f else scrollPx
            }
    }

    /**
     * The native fallback for isModeSet, for modes outside the cached bitmap. It takes the lock
     * itself because isModeSet does not.
     */
    private fun queryModeLocked(
        mode: Int,
        ansi: Boolean,
    ): Boolean =
        lock.withLock {
            if (handle == 0L) return false
            nativeGetMode(handle, mode, ansi)
        }

    /** Bit index of [mode] in [Info.modes], or -1 when it is not tracked. */
    private fun trackedModeBit(
        mode: Int,
        ansi: Boolean,
    ): Int = TRACKED_MODES.indexOf(if (ansi) mode or MODE_ANSI_FLAG else mode)

    // Invoked from native code.
    private fun onNativeBell() {
        // Forwards a native bell event unchanged to the callbacks.
        callbacks.onBell()
    }

    /**
     * The byte array is forwarded as is, without decoding.
     */
    private fun onNativeClipboardWrite(data: ByteArray) {
        callbacks.onClipboardWrite(data)
    }

    /**
     * Both parts are decoded as UTF-8. Malformed sequences become replacement characters through
     * the String constructor instead of throwing.
     */
    private fun onNativeDesktopNotification(
        title: ByteArray,
        body: ByteArray,
    ) {
        callbacks.onDesktopNotification(
            String(title, StandardCharsets.UTF_8),
            String(body, StandardCharsets.UTF_8),
        )
    }

    /**
     * Decodes the four text fields and wraps everything in a ProgramStatus before calling back.
     */
    private fun onNativeProgramStatus(
        state: Int,
        kind: Int,
        progress: Int,
        id: ByteArray,
        app: ByteArray,
        title: ByteArray,
        message: ByteArray,
    ) {
        callbacks.onProgramStatus(
            ProgramStatus(
                state,
                kind,
                progress,
                String(id, StandardCharsets.UTF_8),
                String(app, StandardCharsets.UTF_8),
                String(title, StandardCharsets.UTF_8),
                String(message, StandardCharsets.UTF_8),
            ),
        )
    }

    /**
     * The working directory path is decoded as UTF-8 before it is forwarded.
     */
    private fun onNativePwdChanged(path: ByteArray) {
        callbacks.onPwdChanged(String(path, StandardCharsets.UTF_8))
    }

    /**
     * Forwards a native reset event. No Kotlin-side state is cleared here.
     */
    private fun onNativeReset() {
        callbacks.onReset()
    }

    /**
     * Numeric fields pass through unchanged, and aid and extra are decoded from UTF-8.
     */
    private fun onNativeSemanticPrompt(
        kind: Int,
        status: Int,
        clickable: Boolean,
        exitCode: Int,
        aid: ByteArray,
        extra: ByteArray,
    ) {
        callbacks.onSemanticPrompt(
            kind,
            status,
            clickable,
            exitCode,
            String(aid, StandardCharsets.UTF_8),
            String(extra, StandardCharsets.UTF_8),
        )
    }

    /**
     * The new title is decoded as UTF-8 and forwarded.
     */
    private fun onNativeTitleChanged(title: ByteArray) {
        callbacks.onTitleChanged(String(title, StandardCharsets.UTF_8))
    }

    /**
     * PTY bytes produced by native code are forwarded raw.
     */
    private fun onNativeWritePty(data: ByteArray) {
        callbacks.onWritePty(data)
    }

    /** Creates the native terminal; 0 on failure. */
    private external fun nativeCreate(
        cols: Int,
        rows: Int,
        xtVersion: String,
    ): Long

    /** Frees the native terminal. */
    private external fun nativeDestroy(handle: Long)

    /** Translates a key + modifiers and the terminal state to encoded PTY bytes. */
    private external fun nativeEncodeKey(
        handle: Long,
        key: Int,
        action: Int,
        mods: Int,
        utf8: Boolean,
        consumedMods: Int,
        unshiftedCodepoint: Int,
    ): ByteArray?

    /** Mouse event: action, button and modifiers -> encoded PTY bytes. */
    private external fun nativeEncodeMouse(
        handle: Long,
        action: Int,
        button: Int,
        mods: Int,
        xPx: Float,
        yPx: Float,
    ): ByteArray?

    /** Plain-text copy of the screen as UTF-8. */
    private external fun nativeFormatPlain(handle: Long): ByteArray?

    /**
     * Fills [out] with screen/scrollback metadata and the bitmap of the set
     * [modes]. False when nothing could be read.
     */
    private external fun nativeGetInfo(
        handle: Long,
        out: IntArray,
        modes: IntArray,
    ): Boolean

    /** Hyperlink URI at a specific row/col, or null if none. */
    private external fun nativeHyperlinkAt(
        handle: Long,
        row: Int,
        col: Int,
    ): ByteArray?

    /**
     * Whether a DEC/ANSI mode ([ansi] = ANSI namespace) is set. Used for modes
     * outside [TRACKED_MODES]; tracked modes are served from the cached bitmap.
     */
    private external fun nativeGetMode(
        handle: Long,
        mode: Int,
        ansi: Boolean,
    ): Boolean

    /** Resizes the terminal. */
    private external fun nativeResize(
        handle: Long,
        cols: Int,
        rows: Int,
        cellWidthPx: Int,
        cellHeightPx: Int,
    ): Boolean

    /** Feeds PTY bytes into the emulator. */
    private external fun nativeWrite(
        handle: Long,
        data: ByteArray,
        length: Int,
    )

    /** Run a scroll op: mode 0 top, 1 bottom, 2 by [delta] lines. */
    private external fun nativeScroll(
        handle: Long,
        mode: Int,
        delta: Long,
    )

    /**
     * Copies the viewport into pre-allocated host buffers; returns the cell
     * count ([header] carries the metadata read back via [Snapshot.readHeader]),
     * a negative value on failure, or [SNAPSHOT_TEXT_OVERFLOW] when [text] is
     * too small.
     */
    private external fun nativeSnapshot(
        handle: Long,
        codepoints: IntArray,
        foregroundColors: IntArray,
        backgroundColors: IntArray,
        flags: IntArray,
        textOffsets: IntArray,
        selection: IntArray,
        rowFlags: IntArray,
        text: CharArray,
        header: IntArray,
        followLive: Boolean,
        blankRowsBelow: Int,
    ): Int

    /** Drop the selection. */
    private external fun nativeClearSelection(handle: Long)

    /** Applies fg/bg/cursor colors plus all 256 palette entries. */
    private external fun nativeSetColors(
        handle: Long,
        foregroundColor: Int,
        backgroundColor: Int,
        cursorColor: Int,
        palette: IntArray,
    ): ByteArray?

    /** Freeze/unfreeze the native render state. */
    private external fun nativeSetRenderFrozen(
        handle: Long,
        frozen: Boolean,
    )

    /** Change the scrollback cap at runtime. */
    private external fun nativeSetScrollbackMaxLines(
        handle: Long,
        maxLines: Int,
    )

    /** Plain-text selection as UTF-8. */
    private external fun nativeSelectionText(handle: Long): ByteArray?

    /** Whether the key encoder yields committed text. */
    private external fun nativeIsTextKeyEncoding(handle: Long): Boolean

    /** Encodes pasted [text]; [bracketed] selects bracketed-paste handling. */
    private external fun nativePaste(
        handle: Long,
        text: ByteArray,
        bracketed: Boolean,
    ): ByteArray

    /**
     * Writes the selection's `(col, row)` start and end cells into [out];
     * false when nothing is selected.
     */
    private external fun nativeSelectionRange(
        handle: Long,
        out: IntArray,
    ): Boolean

    /** Select one range between absolute cells. */
    private external fun nativeSelectRange(
        handle: Long,
        fromCol: Int,
        fromRow: Int,
        toCol: Int,
        toRow: Int,
    ): Boolean

    /** Select the word at an absolute cell. */
    private external fun nativeSelectWord(
        handle: Long,
        col: Int,
        row: Int,
    ): Boolean

    /** Select the full absolute buffer. */
    private external fun nativeSelectAll(handle: Long): Boolean

    /**
     * Only the first length bytes of data are fed to the terminal. A zero or negative length does
     * nothing and skips the publish.
     */
    fun write(
        data: ByteArray,
        length: Int = data.size,
    ): Unit = lock.withLock {
        if (handle == 0L || length <= 0) return
        nativeWrite(handle, data, length)
        // Output can move the cursor, switch screens, change modes and grow scrollback, so Info is
        // refreshed after every feed.
        publishInfo()
    }

    /** Update the terminal dimensions. */
    fun resize(
        cols: Int,
        rows: Int,
        cellWidth: Int,
        cellHeight: Int,
    ): Boolean =
        lock.withLock {
            // Non-positive dimensions are rejected before native code sees them. Cell pixel sizes
            // are passed through unchecked.
            if (handle == 0L || cols <= 0 || rows <= 0) return false
            val resized = nativeResize(handle, cols, rows, cellWidth, cellHeight)
            // The residual is cleared even if the native resize reports failure, since the old
            // pixel offset no longer lines up with the rows.
            scrollPx = 0f
            publishInfo()
            // Info is republished either way, and the native result is returned to the caller.
            resized
        }

    /** Accumulates fractional touch scroll; whole cells are committed to scrollback. */
    fun scrollByPixels(
        deltaPx: Float,
        cellHeight: Int,
    ): Unit = lock.withLock {
        // A zero or negative cell height would make the loops below never finish, so it returns
        // early.
        if (handle == 0L || cellHeight <= 0) return
        // Starts from the published residual, not the private field. At the live bottom that value
        // is 0, so a new gesture there starts from a clean offset.
        var residual = info.scrollPx + deltaPx
        val steps =
            if (residual >= 0) {
                var lines = 0
                // With cellHeight 20, a stored residual of 5 and a delta of 47, the residual is
                // 52. Two whole cells are taken off, giving steps 2 and residual 12.
                while (residual >= cellHeight) {
                    residual -= cellHeight
                    lines += 1
                }
                lines
            } else {
                var lines = 0
                // A negative residual borrows whole cells until it is back in [0, cellHeight). For
                // example, -7 becomes 13 with steps -1, so the kept residual is never negative.
                while (residual < 0f) {
                    residual += cellHeight
                    lines -= 1
                }
                lines
            }
        if (steps != 0) {
            val top = info.scrollOffset
            // Mode 2 scrolls by a line count.
            nativeScroll(handle, SCROLL_DELTA, steps.toLong())
            publishInfo()
            // At a scroll boundary, drop the residual so no stale motion is kept.
            if (info.scrollOffset - top != steps) {
                residual = 0f
            }
        }
        // The private field is the source for the next publish, which exposes it only when
        // scrolled back.
        scrollPx = residual
        // Publish the sub-cell residual so the snapshot renders partial rows.
        publishInfo()
    }

    fun scrollByLines(lines: Int): Unit =
        lock.withLock {
            if (handle == 0L || lines == 0) return
            // Whole-line scrolling drops any partial-cell offset so rows align to the grid again.
            nativeScroll(handle, SCROLL_DELTA, lines.toLong())
            scrollPx = 0f
            publishInfo()
        }

    /** Snap back to the live bottom, dropping any fractional scroll. */
    fun scrollToBottom(): Unit =
        lock.withLock {
            if (handle == 0L) return
            // Mode 1 moves to the live bottom, and the delta is ignored.
            nativeScroll(handle, SCROLL_BOTTOM, 0)
            scrollPx = 0f
            publishInfo()
        }

    fun scrollToTop(): Unit =
        lock.withLock {
            if (handle == 0L) return
            // Mode 0 moves to the oldest scrollback line.
            nativeScroll(handle, SCROLL_TOP, 0)
            scrollPx = 0f
            publishInfo()
        }

    /** Drop any sub-cell scroll residual, without snapping. */
    fun clearScrollPixels(): Unit =
        lock.withLock {
            // Skips the publish when there is no residual to drop.
            if (handle == 0L || scrollPx == 0f) return
            scrollPx = 0f
            publishInfo()
        }

    /** Clear the selection. */
    fun clearSelection(): Unit =
        lock.withLock {
            if (handle == 0L) return
            // The selection is not part of Info, so no publish is needed; the next snapshot picks
            // up the change.
            nativeClearSelection(handle)
        }

    /** Free the native terminal. */
    fun dispose(): Unit =
        lock.withLock {
            if (handle == 0L) return
            // The handle is zeroed inside the same lock, so no other method can use the freed
            // pointer. A second dispose returns early.
            nativeDestroy(handle)
            handle = 0L
            // Readers of info see default values after disposal instead of the last live state.
            info = Info()
        }

    /** Encode one key event into PTY bytes using libvt's key encoder. */
    fun encodeKey(
        action: Int,
        keyCode: Int,
        modifiers: Int,
        utf8: Boolean,
        consumedMods: Int = 0,
        unshiftedCodepoint: Int = 0,
    ): ByteArray? =
        lock.withLock {
            if (handle == 0L) return null
            // The public parameter order is action then key, but the native call takes key then
            // action.
            nativeEncodeKey(handle, keyCode, action, modifiers, utf8, consumedMods, unshiftedCodepoint)
        }

    /** Encode one mouse event (libvt handles the active report format). */
    fun encodeMouse(
        action: Int,
        button: Int,
        modifiers: Int,
        xPx: Float,
        yPx: Float,
    ): ByteArray? =
        lock.withLock {
            if (handle == 0L) return null
            // Coordinates are in pixels, not cells.
            nativeEncodeMouse(handle, action, button, modifiers, xPx, yPx)
        }

    /** Plain-text copy of the screen. */
    fun formatPlainText(): String =
        lock.withLock {
            if (handle == 0L) return ""
            // A native null and a disposed emulator both yield an empty string rather than null.
            val bytes = nativeFormatPlain(handle) ?: return ""
            String(bytes, StandardCharsets.UTF_8)
        }

    /** Hyperlink URI at the given absolute row/col, or null if none. */
    fun hyperlinkAt(
        row: Int,
        col: Int,
    ): String? =
        lock.withLock {
            // Negative coordinates return null without a native call.
            if (handle == 0L || row < 0 || col < 0) return null
            val bytes = nativeHyperlinkAt(handle, row, col) ?: return null
            String(bytes, StandardCharsets.UTF_8)
        }

    /** Whether [dispose] has released the native terminal. */
    fun isDisposed(): Boolean = lock.withLock { handle == 0L }

    /**
     * Whether a DEC/ANSI mode is set. Tracked modes ([TRACKED_MODES]) come from
     * the cached bitmap, kept in sync by every state mutation; anything else
     * ([ansi] = ANSI namespace) takes the native query round trip.
     */
    fun isModeSet(
        mode: Int,
        ansi: Boolean = false,
    ): Boolean {
        // Only untracked modes reach the locked native query. Tracked modes are read from the
        // published bitmap without taking the lock.
        val bit = trackedModeBit(mode, ansi)
        // For example, with TRACKED_MODES as declared, DECCKM is index 2, so the test is
        // info.modes and 4.
        return if (bit < 0) queryModeLocked(mode, ansi) else info.modes and (1 shl bit) != 0
    }

    /** Whether the current key encoder emits committed text. */
    fun isTextKeyEncoding(): Boolean = lock.withLock { handle != 0L && nativeIsTextKeyEncoding(handle) }

    /** @see nativePaste */
    fun paste(
        text: ByteArray,
        bracketed: Boolean,
    ): ByteArray =
        lock.withLock {
            // A disposed emulator encodes nothing and returns an empty array, never null.
            if (handle == 0L) return ByteArray(0)
            nativePaste(handle, text, bracketed)
        }

    /** Sets the default colors and the 256-entry palette. */
    fun setColors(
        foregroundColor: Int,
        backgroundColor: Int,
        cursorColor: Int,
        palette: IntArray,
    ): ByteArray? {
        // The size check throws IllegalArgumentException before the lock is taken, even on a
        // disposed emulator.
        require(palette.size == PALETTE_SIZE) { "palette must have $PALETTE_SIZE colors" }
        return lock.withLock {
            if (handle == 0L) return null
            // Returns whatever bytes the native call produces, or null after dispose.
            nativeSetColors(handle, foregroundColor, backgroundColor, cursorColor, palette)
        }
    }

    /** @see nativeSetRenderFrozen */
    fun setRenderFrozen(frozen: Boolean): Unit =
        lock.withLock {
            if (handle == 0L) return
            // Does nothing once the emulator is disposed.
            nativeSetRenderFrozen(handle, frozen)
        }

    /** @see nativeSetScrollbackMaxLines */
    fun setScrollbackMaxLines(maxLines: Int): Unit =
        lock.withLock {
            if (handle == 0L) return
            nativeSetScrollbackMaxLines(handle, maxLines)
            // Changing the cap can trim scrollback, so the scroll totals in Info are refreshed.
            publishInfo()
        }

    /** @see nativeSelectionRange */
    fun selectionRange(): IntArray? =
        lock.withLock {
            if (handle == 0L) return null
            // A fresh array is returned instead of the scratch buffer, so callers can keep it. Its
            // ends are in native order, not swapped by orderSelectionRange.
            val range = IntArray(SELECTION_RANGE_SIZE)
            if (nativeSelectionRange(handle, range)) range else null
        }

    /** @see nativeSelectRange */
    fun selectRange(
        fromCol: Int,
        fromRow: Int,
        toCol: Int,
        toRow: Int,
    ): Boolean =
        lock.withLock {
            if (handle == 0L) return false
            // Short-circuit evaluation keeps any negative coordinate from reaching native code.
            val selected =
                fromCol >= 0 &&
                    fromRow >= 0 &&
                    toCol >= 0 &&
                    toRow >= 0 &&
                    nativeSelectRange(handle, fromCol, fromRow, toCol, toRow)
            if (!selected) {
                // On any failure the old selection is dropped, so the visible selection never
                // disagrees with the false result.
                nativeClearSelection(handle)
            }
            selected
        }

    /** Select the word at an absolute cell. False for negative cells. */
    fun selectWord(
        col: Int,
        row: Int,
    ): Boolean =
        lock.withLock {
            // Unlike selectRange, a negative cell leaves any existing selection in place.
            if (handle == 0L || col < 0 || row < 0) return false
            nativeSelectWord(handle, col, row)
        }

    fun selectAll(): Boolean =
        lock.withLock {
            if (handle == 0L) return false
            // Returns the native result directly.
            nativeSelectAll(handle)
        }

    fun selectionText(): String? =
        lock.withLock {
            if (handle == 0L) return null
            // Null covers both a disposed emulator and a native null result.
            val bytes = nativeSelectionText(handle) ?: return null
            String(bytes, StandardCharsets.UTF_8)
        }

    /** Terminal state from libvt, refreshed on every publish ([INFO_SIZE] ints). */
    class Info {
        /**
         * Columns and rows as read by nativeGetInfo.
         */
        @JvmField var cols = 0
        @JvmField var rows = 0
        /**
         * cursorX and cursorY are relative to the active screen, not absolute;
         * placeCursorBelowViewport adds activeStart to place them.
         */
        @JvmField var cursorX = 0
        @JvmField var cursorY = 0
        @JvmField var isCursorVisible = false
        @JvmField var isAlternateScreen = false
        /**
         * scrollTotal counts all buffer rows, and scrollOffset is the absolute row at the viewport
         * top.
         */
        @JvmField var scrollTotal = 0
        @JvmField var scrollOffset = 0
        /**
         * scrollLength is the active screen's row count, which activeStart subtracts from
         * scrollTotal.
         */
        @JvmField var scrollLength = 0

        /** Buffer row where the active screen begins within `scroll_total`. */
        val activeStart: Int get() = scrollTotal - scrollLength

        /** Sub-cell scroll residual in pixels; zero at the live bottom or on the alternate screen. */
        @JvmField var scrollPx = 0f

        /** Current active kitty progressive keyboard flags. Zero means disabled. */
        @JvmField var kittyKeyboardFlags = 0

        /** Cached DEC-mode bitmap: bit per [TRACKED_MODES] entry, index order. */
        @JvmField var modes = 0

        /**
         * Any nonzero flag set counts as active.
         */
        val isKittyKeyboardActive: Boolean get() = kittyKeyboardFlags != 0
        /**
         * Tests the report-events bit, which is 2.
         */
        val isKittyReportingEvents: Boolean
            get() = kittyKeyboardFlags and KITTY_REPORT_EVENTS != 0
    }

    /**
     * Reusable render snapshot buffers. The native side fills parallel per-cell
     * arrays, text, and selection ranges for a viewport; [viewportTop] and
     * [scrollPx] place the view.
     */
    class Snapshot(initialCapacity: Int) {
        /** Viewport width from native snapshot header. */
        @JvmField var cols = 0

        /** Viewport rows from native snapshot header. */
        @JvmField var rows = 0

        /** Extra rows below the viewport. */
        @JvmField var nextRows = 0

        /** Valid UTF-16 length of [text]. */
        @JvmField var textLength = 0

        /**
         * Every per-cell array is sized together, so the codepoints length stands for all of them.
         */
        val capacity: Int get() = codepoints.size

        /** Per-cell codepoint. */
        @JvmField var codepoints = IntArray(initialCapacity)

        /** Per-cell packed foreground/background colors. */
        @JvmField var foreground = IntArray(initialCapacity)

        /**
         * Same packing as foreground; read with colorTag and colorValue.
         */
        @JvmField var background = IntArray(initialCapacity)

        /** Per-cell [FLAG_BOLD] etc. bits. */
        @JvmField var flags = IntArray(initialCapacity)

        /** UTF-16 offset where each cell's text starts; length [capacity] + 1. */
        @JvmField var offsets = IntArray(initialCapacity + 1)

        /** Per-row packed selection columns `(start shl 16) or end`. */
        @JvmField var selection = IntArray(initialCapacity)

        /**
         * Two UTF-16 units per cell fit a surrogate pair. Cells with longer text can raise
         * SNAPSHOT_TEXT_OVERFLOW, which snapshot handles by growing only this array.
         */
        @JvmField var text = CharArray(initialCapacity * TEXT_UNITS_PER_CELL)

        /** [DIRTY_FULL], [DIRTY_PARTIAL] or [DIRTY_FALSE]. */
        @JvmField var dirty = DIRTY_FULL

        /**
         * Copied from the header on each successful snapshot.
         */
        @JvmField var cursorVisible = false

        /**
         * Copied from the header on each successful snapshot.
         */
        @JvmField var cursorBlinking = false

        /** [CURSOR_STYLE_BLOCK] etc. */
        @JvmField var cursorStyle = CURSOR_STYLE_BLOCK

        /** Whether the cursor sits on the spacer tail of a wide cell. */
        @JvmField var cursorWideTail = false

        /** View-relative selection endpoint cell, or -1. */
        @JvmField var selectionStartCol = -1

        /**
         * Start row, view-relative; -1 when that end is outside the snapshot rows.
         */
        @JvmField var selectionStartRow = -1
        /**
         * End column; set together with selectionEndRow.
         */
        @JvmField var selectionEndCol = -1
        /**
         * End row, view-relative; -1 when that end is outside the snapshot rows.
         */
        @JvmField var selectionEndRow = -1

        /** Whether the viewport is pinned to the newest output (live). False in scrollback. */
        @JvmField var isViewportLive = true

        /** Per-row `ROW_FLAG_*` bits, by view row. */
        @JvmField var rowFlags = IntArray(initialCapacity)

        /** Absolute line of the viewport's top row, set by [snapshot] after each call. */
        @JvmField var viewportTop = 0

        /** Whether [cursorX]/[cursorY] are filled. */
        @JvmField var cursorHasValue = false

        /**
         * Column of the cursor cell, valid only when cursorHasValue is true.
         */
        @JvmField var cursorX = 0

        /** Viewport-relative row; may exceed the final viewport row by [nextRows]. */
        @JvmField var cursorY = 0

        /**
         * Scratch buffer the native call writes metadata into; readHeader copies it into the
         * public fields.
         */
        internal val header = IntArray(HEADER_SIZE)

        /** Sub-row pixel translate matching the rows [snapshot] just filled. */
        @JvmField var scrollPx = 0f

        /**
         * Grows only. Every array is reallocated empty, so earlier contents are lost; snapshot
         * marks the result DIRTY_FULL for that reason.
         */
        internal fun ensureCapacity(requiredCells: Int) {
            if (requiredCells <= capacity) return
            codepoints = IntArray(requiredCells)
            foreground = IntArray(requiredCells)
            background = IntArray(requiredCells)
            flags = IntArray(requiredCells)
            // offsets holds one extra entry so each cell's end offset is the next cell's start.
            offsets = IntArray(requiredCells + 1)
            selection = IntArray(requiredCells)
            rowFlags = IntArray(requiredCells)
            // Keeps the text buffer at least two units per cell. A larger buffer from an earlier
            // overflow is kept.
            ensureTextCapacity(requiredCells * TEXT_UNITS_PER_CELL)
        }

        /**
         * Grows only, and discards the old text.
         */
        internal fun ensureTextCapacity(requiredUnits: Int) {
            if (requiredUnits <= text.size) return
            text = CharArray(requiredUnits)
        }

        /**
         * Must run only after a successful native call, since a failed call may leave the header
         * partly written.
         */
        internal fun readHeader() {
            cols = header[HEADER_COLS]
            rows = header[HEADER_ROWS]
            dirty = header[HEADER_DIRTY]
            cursorHasValue = header[HEADER_CURSOR_HAS_VALUE] != 0
            cursorX = header[HEADER_CURSOR_X]
            cursorY = header[HEADER_CURSOR_Y]
            cursorVisible = header[HEADER_CURSOR_VISIBLE] != 0
            cursorBlinking = header[HEADER_CURSOR_BLINKING] != 0
            cursorStyle = header[HEADER_CURSOR_STYLE]
            cursorWideTail = header[HEADER_CURSOR_WIDE_TAIL] != 0
            // textLength marks how much of text is valid for this snapshot.
            textLength = header[HEADER_TEXT_LEN]
            nextRows = header[HEADER_NEXT_ROWS]
        }
    }

    /**
     * Loading the library in the companion initializer runs it before any instance can reach an
     * external function.
     */
    companion object {
        init {
            System.loadLibrary("torsano_vt")
        }

        /**
         * Matches the eleven INFO_* indices 0 through 10.
         */
        private const val INFO_SIZE = 11

        /** Layout of [nativeGetInfo]'s output. */
        private const val INFO_COLS = 0

        private const val INFO_ROWS = 1
        private const val INFO_CURSOR_X = 2
        private const val INFO_CURSOR_Y = 3
        private const val INFO_CURSOR_VISIBLE = 4
        private const val INFO_ALT_SCREEN = 5
        private const val INFO_SCROLL_TOTAL = 6
        private const val INFO_SCROLL_OFFSET = 7
        private const val INFO_SCROLL_LEN = 8
        private const val INFO_KITTY_KEYBOARD_FLAGS = 9
        private const val INFO_MODES = 10

        /**
         * Caps the grow-and-retry loop in snapshot.
         */
        private const val SNAPSHOT_MAX_RETRIES = 3

        /** Native snapshot result when the text buffer was too small. */
        private const val SNAPSHOT_TEXT_OVERFLOW = -2

        /** Not dirty since the last snapshot. */
        const val DIRTY_FALSE = 0

        /** Some rows changed. */
        const val DIRTY_PARTIAL = 1

        /** The whole viewport changed. */
        const val DIRTY_FULL = 2

        /** Snapshot `header[]` layout. */
        private const val HEADER_COLS = 0
        /**
         * Indices into Snapshot.header, read back by readHeader.
         */
        private const val HEADER_ROWS = 1
        private const val HEADER_DIRTY = 2
        private const val HEADER_CURSOR_HAS_VALUE = 3
        private const val HEADER_CURSOR_X = 4
        private const val HEADER_CURSOR_Y = 5
        private const val HEADER_CURSOR_VISIBLE = 6
        private const val HEADER_CURSOR_BLINKING = 7
        private const val HEADER_CURSOR_STYLE = 8
        private const val HEADER_CURSOR_WIDE_TAIL = 9

        /** UTF-16 length of the copied text. */
        private const val HEADER_TEXT_LEN = 10
        private const val HEADER_NEXT_ROWS = 11
        /**
         * One past the last header index, HEADER_NEXT_ROWS at 11.
         */
        private const val HEADER_SIZE = 12

        /** Text units reserved per cell, enough for a surrogate pair. */
        private const val TEXT_UNITS_PER_CELL = 2

        // Cell style flags.
        const val FLAG_BOLD = 1 shl 0
        const val FLAG_OVERLINE = 1 shl 1
        const val FLAG_INVERSE = 1 shl 2
        const val FLAG_WIDE = 1 shl 3
        const val FLAG_SPACER = 1 shl 4
        const val FLAG_ITALIC = 1 shl 5
        const val FLAG_STRIKETHROUGH = 1 shl 6
        const val FLAG_FAINT = 1 shl 7
        const val FLAG_INVISIBLE = 1 shl 8
        const val FLAG_HYPERLINK = 1 shl 9

        /** Packed color tags. */
        const val COLOR_NONE = 0
        const val COLOR_PALETTE = 1
        const val COLOR_RGB = 2

        /** Packed color's tag: [COLOR_NONE]/[COLOR_PALETTE]/[COLOR_RGB]. */
        @JvmStatic
        fun colorTag(packed: Int): Int = packed ushr COLOR_TAG_SHIFT

        /**
         * Shift of the tag byte that colorTag reads.
         */
        private const val COLOR_TAG_SHIFT = 24
        private const val COLOR_VALUE_MASK = 0x00FFFFFF

        /** Packed color's low 24 bits as 0xRRGGBB; only meaningful for [COLOR_RGB]. */
        @JvmStatic
        fun colorValue(packed: Int): Int = packed and COLOR_VALUE_MASK

        /** Kitty keyboard progressive-enhancement flag: report events. */
        private const val KITTY_REPORT_EVENTS = 1 shl 1

        /**
         * Exact size setColors requires for the palette.
         */
        const val PALETTE_SIZE = 256

        /** Snapshot `row_flags[]` bit: the row is right-to-left. */
        const val ROW_FLAG_RTL = 1 shl 0

        /** Snapshot cursor-style codes. */
        const val CURSOR_STYLE_BAR = 0
        const val CURSOR_STYLE_BLOCK = 1
        const val CURSOR_STYLE_UNDERLINE = 2
        const val CURSOR_STYLE_BLOCK_HOLLOW = 3

        /**
         * Mode codes taken by nativeScroll.
         */
        private const val SCROLL_TOP = 0
        private const val SCROLL_BOTTOM = 1
        private const val SCROLL_DELTA = 2

        /** Key actions for [encodeKey]. */
        const val KEY_ACTION_RELEASE = 0
        const val KEY_ACTION_PRESS = 1
        const val KEY_ACTION_REPEAT = 2

        /** Mouse actions for [encodeMouse]. */
        const val MOUSE_ACTION_PRESS = 0
        const val MOUSE_ACTION_RELEASE = 1
        const val MOUSE_ACTION_MOTION = 2

        // Mouse buttons for encodeMouse.
        const val MOUSE_BUTTON_NONE = 0
        const val MOUSE_BUTTON_LEFT = 1
        const val MOUSE_BUTTON_RIGHT = 2
        const val MOUSE_BUTTON_MIDDLE = 3
        const val MOUSE_BUTTON_WHEEL_UP = 4
        const val MOUSE_BUTTON_WHEEL_DOWN = 5
        const val MOUSE_BUTTON_WHEEL_LEFT = 6
        const val MOUSE_BUTTON_WHEEL_RIGHT = 7

        /** Modifier bits. */
        const val MODS_SHIFT = 1 shl 0

        const val MODS_CTRL = 1 shl 1
        const val MODS_ALT = 1 shl 2

        // DEC/ANSI terminal mode numbers.
        const val MODE_DECCKM = 1 // application cursor keys
        const val MODE_REVERSE_COLORS = 5 // reverse video (DECSCNM)
        const val MODE_X10_MOUSE = 9
        const val MODE_LINEFEED = 20 // automatic newline
        const val MODE_CURSOR_VISIBLE = 25 // DECTCEM shows the cursor when set
        const val MODE_ALT_SCREEN_LEGACY = 47
        const val MODE_ALT_SCREEN = 1047
        const val MODE_ALT_SCREEN_SAVE = 1049
        const val MODE_BRACKETED_PASTE = 2004
        const val MODE_FOCUS_EVENT = 1004

        // Mouse reporting modes and encodings.
        const val MODE_NORMAL_MOUSE = 1000
        const val MODE_BUTTON_MOUSE = 1002
        const val MODE_ANY_MOUSE = 1003
        const val MODE_SGR_MOUSE = 1006
        const val MODE_UTF8_MOUSE = 1005
        const val MODE_URXVT_MOUSE = 1015

        /** ANSI-namespace bit marker for [isModeSet]'s `ansi` parameter. */
        private const val MODE_ANSI_FLAG = 1 shl 16

        /** The DEC/ANSI modes kept as a cached bitmap in [Info.modes], in bit order. */
        private val TRACKED_MODES =
            intArrayOf(
                MODE_LINEFEED or MODE_ANSI_FLAG, // ANSI-namespace lnm
                MODE_REVERSE_COLORS,
                MODE_DECCKM,
                MODE_ANY_MOUSE,
                MODE_BUTTON_MOUSE,
                MODE_HIGHLIGHT_MOUSE,
                MODE_NORMAL_MOUSE,
                MODE_SGR_MOUSE,
                MODE_URXVT_MOUSE,
                MODE_UTF8_MOUSE,
            )
        /**
         * Tracked as bit 5 of Info.modes because of its place in TRACKED_MODES.
         */
        const val MODE_HIGHLIGHT_MOUSE = 1001

        /** Selection range layout. */
        const val SELECTION_NONE = -1

        /**
         * Entries in a selection range: start column, start row, end column, end row.
         */
        private const val SELECTION_RANGE_SIZE = 4
        private const val SELECTION_START_SHIFT = 16
        /**
         * Columns are limited to 16 bits in the packed per-row selection value.
         */
        private const val SELECTION_COLUMN_MASK = 0xFFFF
        private const val START_COL_IDX = 0
        private const val START_ROW_IDX = 1
        private const val END_COL_IDX = 2
        private const val END_ROW_IDX = 3

        /**
         * Per-cell underline style. Stored in bits 10-12 of [Snapshot.flags], so
         * the FLAG_* bits above stay clear.
         */
        const val UNDERLINE_NONE = 0
        const val UNDERLINE_SINGLE = 1
        const val UNDERLINE_DOUBLE = 2
        const val UNDERLINE_CURLY = 3
        const val UNDERLINE_DOTTED = 4
        const val UNDERLINE_DASHED = 5

        /**
         * Underline bits start at bit 10, just above FLAG_HYPERLINK at bit 9.
         */
        private const val UNDERLINE_SHIFT = 10
        private const val UNDERLINE_MASK = 0x7

        /** Per-cell underline style (one of the `UNDERLINE_*` codes) out of a snapshot [packedFlags] int. */
        @JvmStatic
        fun underlineStyle(packedFlags: Int): Int = (packedFlags ushr UNDERLINE_SHIFT) and UNDERLINE_MASK

        /**
         * Returns the start column from a packed row value. For (5 shl 16) or 79 it returns 5.
         */
        @JvmStatic
        fun selectionStart(packed: Int): Int = packed ushr SELECTION_START_SHIFT

        /**
         * Returns the end column from the low 16 bits. For (5 shl 16) or 79 it returns 79.
         */
        @JvmStatic
        fun selectionEnd(packed: Int): Int = packed and SELECTION_COLUMN_MASK
    }
}

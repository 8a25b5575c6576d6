/*
 * Wraps a terminal emulator for one on-screen session. It owns the emulator, a main renderer, a
 * preview renderer, a reusable screen snapshot, and the writer that carries bytes back to the pty.
 * Shell output enters through writeInput, while the key, mouse and paste encoders return bytes for
 * the caller to send. Emulator callbacks either write replies to the pty or fan out to optional
 * listeners. Color schemes are cloned once and that clone is shared by both renderers. Most
 * getters ask the emulator for a fresh Info on every call.
 */
package app.terminal2;

import android.graphics.Canvas;
import android.graphics.Point;

import appearance.FontMetrics;
import app.terminal.theme.TerminalColorScheme;

import com.torsano.terminal.emulator.TerminalEmulator;

import cursor.CursorSource;

import fonts.TextMath;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.logging.ErrorLogger;

import pty.OutputWriter;

public class TerminalSession implements TerminalEmulator.Callbacks {
    /** Focus in / focus out reports sent while mode 1004 is set. */
    private static final byte[] FOCUS_IN;
    private static final byte[] FOCUS_OUT;
    private TerminalOutputListener mOutputListener;
    private OutputWriter ptyWriter;
    /**
     * When set, getCursorPosition reads the cursor from here. setCursorSource seeds it with the
     * emulator's linear cursor index.
     */
    private volatile CursorSource cursorSource;
    private volatile boolean focused;
    private volatile ProgramStatusListener mProgramStatusListener;
    private volatile ScrollListener mScrollListener;
    private volatile ResetListener resetListener;
    private volatile FocusListener focusListener;
    private volatile ColorListener colorListener;
    private volatile TitleListener titleListener;
    /**
     * Set by setPwdListener and read by onPwdChanged.
     */
    private volatile PwdListener pwdListener;
    private volatile DesktopNotificationListener notificationListener;
    private TerminalColorScheme colorScheme;
    /**
     * Clone of the last scheme passed to setColorScheme, shared by both renderers and returned by
     * getColorScheme. colorScheme keeps the caller's original object.
     */
    private TerminalColorScheme activeColorScheme;
    /**
     * Buffer returned by getScreenChars. It is reallocated only when the cell count changes, and
     * returned unchanged when no new snapshot is taken.
     */
    private char[] screenChars = new char[0];
    /**
     * Equals -2^62, far below ordinary nanoTime readings, so the first bell passes the 200 ms
     * check. Subtracting it from a positive reading does not overflow.
     */
    private long lastBellNanos = -4611686018427387904L;
    /**
     * maybeScrollToBottom requests a scroll only when this is true and renderFrozen is false.
     */
    private boolean redrawEnabled = true;
    private volatile boolean renderFrozen = false;
    /**
     * Supplies the cell width and height for resize, and the cell height for getScrollbackSize and
     * getScrollbarPosition. It is replaced wholesale by setViewport.
     */
    private volatile FontMetrics viewport = new FontMetrics();
    private volatile String title = "";
    private final TerminalEmulator emulator;
    /**
     * Sized for the initial rows times columns; getScreenChars fills it while holding the instance
     * lock.
     */
    private final TerminalEmulator.Snapshot snapshot;
    private final TerminalRenderer renderer;
    /**
     * Separate from renderer so previews keep their own highlight and drawing state while sharing
     * the emulator.
     */
    private final TerminalRenderer previewRenderer;

    static {
        // US-ASCII encoding makes each focus report exactly three bytes: escape, '[' and the
        // letter.
        Charset charset = StandardCharsets.US_ASCII;
        FOCUS_IN = "\u001b[I".getBytes(charset);
        FOCUS_OUT = "\u001b[O".getBytes(charset);
    }

    public TerminalSession(int rows, int columns) {
        // Rows and columns are clamped to at least 1, so the emulator and snapshot never get an
        // empty grid. For example, rows 0 and columns 80 become 1 by 80 with an 80-cell snapshot.
        int safeRows = Math.max(1, rows);
        int safeColumns = Math.max(1, columns);
        // The emulator takes columns before rows, and this session is registered as its callbacks.
        this.emulator = new TerminalEmulator(safeColumns, safeRows, "Shellcraft 8.0.0", this);
        this.snapshot = new TerminalEmulator.Snapshot(safeRows * safeColumns);
        this.renderer = new TerminalRenderer(emulator);
        this.previewRenderer = new TerminalRenderer(emulator);
    }

    private TerminalEmulator.Info getInfo() {
        return emulator.getInfo();
    }

    private void sendFocusEvent(boolean focused) {
        // Sends a report only when a pty writer exists and mode 1004 is set. Write failures are
        // logged rather than thrown, so a focus change never fails.
        if (ptyWriter != null && emulator.isModeSet(TerminalEmulator.MODE_FOCUS_EVENT, false)) {
            try {
                ptyWriter.write(focused ? FOCUS_IN : FOCUS_OUT);
            } catch (Exception e) {
                ErrorLogger.INSTANCE.log(e);
            }
        }
    }

    private void applyColors(TerminalColorScheme scheme) {
        // All 256 palette slots are copied from the scheme, together with the foreground,
        // background and cursor colors.
        int[] palette = new int[256];

        int i = 0;
        while (i < 256) {
            palette[i] = scheme.getColor(i);
            i++;
        }

        byte[] responseSequence = emulator.setColors(
                scheme.getForeground(false),
                scheme.getBackground(),
                scheme.getCursorColor(),
                palette
        );

        // Bytes returned by the emulator are forwarded to the pty. A null return or a missing
        // writer drops them, and write errors are only logged.
        if (responseSequence == null) {
            return;
        }

        OutputWriter writer = ptyWriter;
        if (writer == null) {
            return;
        }

        try {
            writer.write(responseSequence);
        } catch (Exception e) {
            ErrorLogger.INSTANCE.log(
                    e
            );
        }
    }

    /** Empty cells and cells flagged 0x10 show as spaces; codepoints outside the BMP as U+FFFD. */
    private static char toDisplayChar(int codepoint, int flags) {
        if ((flags & 0x10) == 0 && codepoint != 0) {
            if (codepoint > 65535) {
                return '\ufffd';
            }
            return (char) codepoint;
        }
        return ' ';
    }

    /** Returns the selection as {startCol, startRow, endCol, endRow} with the start first. */
    public int[] getSelectionRange() {
        int[] range = emulator.selectionRange();
        if (range == null) {
            return null;
        }

        int startRow = range[1];
        int endRow = range[3];
        // The range is already ordered when the start row is above the end row, or on the same row
        // with the start column not after the end column. Otherwise the corners are swapped, so
        // {5,3,2,1} becomes {2,1,5,3} as a new array.
        if (startRow <= endRow && (startRow != endRow || range[0] <= range[2])) {
            return range;
        }
        return new int[]{range[2], endRow, range[0], startRow};
    }

    public String getSelectionText() {
        return emulator.selectionText();
    }

    public int getScrollOffset() {
        return getInfo().scrollOffset;
    }

    public int getActiveStart() {
        return getInfo().getActiveStart();
    }

    public Point getCursorPosition() {
        if (cursorSource != null) {
            Integer index = cursorSource.getCursorIndex();
            if (index == null) {
                return null;
            }
            // Converts the linear index using the current column count, clamped to 1 to avoid
            // dividing by zero. Index 165 with 80 columns gives column 5, row 2. The result is
            // null when there is no source or no index.
            int columns = Math.max(1, getColumns());
            return new Point(index.intValue() % columns, index.intValue() / columns);
        }
        return null;
    }

    public FontMetrics getViewport() {
        return this.viewport;
    }

    public int getVisibleTop() {
        // The scroll offset is already the absolute buffer row at the top of the viewport.
        return getInfo().scrollOffset;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public boolean isAlternateScreen() {
        return getInfo().isAlternateScreen;
    }

    public boolean isApplicationCursorKeys() {
        return emulator.isModeSet(TerminalEmulator.MODE_DECCKM, false);
    }

    public boolean isRendererActive() {
        return renderer.isActive();
    }

    public boolean isCursorVisible() {
        return getInfo().isCursorVisible;
    }

    public boolean isKittyKeyboardEnabled() {
        return emulator.getInfo().isKittyKeyboardActive();
    }

    public boolean isKittyReportingEvents() {
        return emulator.getInfo().isKittyReportingEvents();
    }

    public boolean isNewLineMode() {
        return emulator.isModeSet(TerminalEmulator.MODE_LINEFEED, true);
    }

    public boolean isAtBottom() {
        TerminalEmulator.Info info = getInfo();
        return info.scrollOffset == info.getActiveStart();
    }

    public boolean isReverseVideo() {
        return emulator.isModeSet(TerminalEmulator.MODE_REVERSE_COLORS, false);
    }

    public boolean isTextKeyEncodingEnabled() {
        return emulator.isTextKeyEncoding();
    }

    public void maybeScrollToBottom() {
        // Only asks the output listener to scroll, and only when redraw is enabled and rendering
        // is not paused. Unlike scrollToBottom, it never moves the emulator itself.
        if (redrawEnabled && !renderFrozen) {
            TerminalOutputListener listener = mOutputListener;
            if (listener != null) {
                listener.onScrollRequested();
            }
        }
    }

    public void resize(int rows, int columns) {
        // Non-positive sizes are ignored, and emulator errors are logged instead of propagated.
        if (rows > 0 && columns > 0) {
            try {
                TerminalEmulator.Info info = getInfo();
                int cols = info.cols;
                // When narrowing while also gaining rows, the emulator is first resized to the new
                // row count at the old width. Going from 80x24 to 60x30 passes through 80 columns
                // by 30 rows.
                if (columns < cols && rows > info.rows) {
                    emulator.resize(cols, rows, viewport.getCellWidth(), viewport.getCellHeight());
                }
                emulator.resize(columns, rows, viewport.getCellWidth(), viewport.getCellHeight());
            } catch (Exception e) {
                ErrorLogger.INSTANCE.log(e);
            }
        }
    }

    public void scrollByLines(int lines) {
        emulator.scrollByLines(lines);
    }

    public void scrollByPixels(float pixels, int lineHeight) {
        emulator.scrollByPixels(pixels, lineHeight);
    }

    public boolean selectAll() {
        return emulator.selectAll();
    }

    public boolean selectRange(int startCol, int startRow, int endCol, int endRow) {
        return emulator.selectRange(startCol, startRow, endCol, endRow);
    }

    public int[] selectWordAt(int col, int row) {
        if (!emulator.selectWord(col, row)) {
            return null;
        }
        int[] range = getSelectionRange();
        // If the emulator selected a word but reports no range, the selection is cleared so none
        // remains without a range.
        if (range == null) {
            emulator.clearSelection();
        }
        return range;
    }

    public void setColorScheme(TerminalColorScheme scheme) {
        try {
            // colorScheme is assigned before cloning, so if cloning fails only it changes.
            // activeColorScheme and both renderers keep the previous clone.
            this.colorScheme = scheme;
            TerminalColorScheme copy = activeColorScheme = scheme.clone();
            renderer.setColorScheme(copy);
            previewRenderer.setColorScheme(activeColorScheme);
            applyColors(activeColorScheme);
            ColorListener listener = colorListener;
            if (listener != null) {
                listener.onColorsChanged();
            }
        } catch (CloneNotSupportedException e) {
            ErrorLogger.INSTANCE.log(e);
        }
    }

    public void clearRendererState() {
        renderer.setHighlight(null);
    }

    public void setCursorSource(CursorSource cursorSource) {
        this.cursorSource = cursorSource;
        if (this.cursorSource == null) {
            return;
        }
        TerminalEmulator.Info info = getInfo();
        // Seeds the source with cursorY * cols + cursorX, the same layout getCursorPosition
        // decodes. Cursor (5, 2) with 80 columns gives 165.
        this.cursorSource.setCursorIndex(info.cursorY * info.cols + info.cursorX);
    }

    public void clearScrollPixels() {
        emulator.clearScrollPixels();
    }

    public void setFrozen(boolean frozen) {
        // Both renderers are always frozen together. Unfreezing also requests a scroll to the
        // bottom through the listener.
        renderer.setFrozen(frozen);
        previewRenderer.setFrozen(frozen);
        if (!frozen) {
            maybeScrollToBottom();
        }
    }

    public void clearSelection() {
        emulator.clearSelection();
    }

    public void setRenderPaused(boolean renderPaused) {
        // Pauses emulator rendering and records the flag that maybeScrollToBottom checks, so
        // resuming can request a scroll.
        emulator.setRenderFrozen(renderPaused);
        this.renderFrozen = renderPaused;
        if (!renderPaused) {
            maybeScrollToBottom();
        }
    }

    public void draw(Canvas canvas, int width, int height) {
        // The main view uses the session viewport and cursor source, whereas drawPreview takes
        // caller metrics and passes no cursor source.
        renderer.draw(canvas, viewport, width, height, isReverseVideo(), cursorSource, true);
    }

    public void setFocused(boolean focused) {
        // Renderers are updated on every call. The focus report and listener fire only on a real
        // change, and the listener only when focus is gained.
        renderer.setFocused(focused);
        previewRenderer.setFocused(focused);
        if (focused != this.focused) {
            this.focused = focused;
            sendFocusEvent(focused);
            FocusListener listener = this.focusListener;
            if (focused && listener != null) {
                listener.onFocusGained();
            }
        }
    }

    public void drawPreview(Canvas canvas, FontMetrics metrics, int width, int height) {
        previewRenderer.draw(canvas, metrics, width, height, isReverseVideo(), null, false);
    }

    public void setFollowOutput(boolean followOutput) {
        renderer.setFollowOutput(followOutput);
        previewRenderer.setFollowOutput(followOutput);
    }

    public byte[] encodeKey(int keyCode, int codepoint, int modifiers, boolean pressed) {
        return emulator.encodeKey(codepoint, keyCode, modifiers, pressed, 0, 0);
    }

    /**
     * What the selection gesture does now: a paste shows the highlight at the centre of the paste
     * cell, select and none clear it.
     */
    public void setSelectionAction(SelectionAction action) {
        if (action.getType() == SelectionAction.ActionType.PASTE) {
            FontMetrics metrics = viewport;
            setHighlight((action.getColumn() + 0.5f) * metrics.getCellWidth(),
                    (action.getRow() + 0.5f) * metrics.getCellHeight());
        } else {
            renderer.setHighlight(null);
        }
    }

    public void setHighlight(float x, float y) {
        renderer.setHighlight(new TerminalRenderer.Position(x, y));
    }

    public byte[] encodeKey(int keyCode, int codepoint, int modifiers, boolean pressed,
                            int alternateKey, int baseKey) {
        return emulator.encodeKey(codepoint, keyCode, modifiers, pressed, alternateKey, baseKey);
    }

    public void setDesktopNotificationListener(DesktopNotificationListener listener) {
        this.notificationListener = listener;
    }

    public byte[] encodeMouse(int action, int button, int modifiers, float x, float y) {
        return emulator.encodeMouse(action, button, modifiers, x, y);
    }

    public void setColorListener(ColorListener listener) {
        this.colorListener = listener;
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    public byte[] paste(String text, boolean bracketed) {
        // CRLF pairs are turned into LF before UTF-8 encoding, so "a\r\nb" becomes a, LF, b. The
        // emulator returns the bytes for the caller to send.
        return emulator.paste(text.replace("\r\n", "\n").getBytes(StandardCharsets.UTF_8), bracketed);
    }

    public void setProgramStatusListener(ProgramStatusListener listener) {
        this.mProgramStatusListener = listener;
    }

    public void scrollToBottom() {
        emulator.scrollToBottom();
    }

    public void setScrollListener(ScrollListener listener) {
        this.mScrollListener = listener;
    }

    public int getScrollbackSize() {
        return getInfo().getActiveStart();
    }

    public void setPwdListener(
            PwdListener pwdListener) {
        this.pwdListener = pwdListener;
    }

    public TerminalColorScheme getColorScheme() {
        return activeColorScheme;
    }

    public void setResetListener(ResetListener listener) {
        this.resetListener = listener;
    }

    public int getColumns() {
        return getInfo().cols;
    }

    public void setOutputListener(TerminalOutputListener outputListener) {
        this.mOutputListener = outputListener;
    }

    @Override
    public void onBell() {
        long now = System.nanoTime();

        // Rings at most once every 200 ms.
        if (now - this.lastBellNanos >= 200000000L) {
            // The timestamp moves only when a bell is delivered, so bells inside the window are
            // dropped rather than delayed.
            lastBellNanos = now;

            TerminalOutputListener listener = this.mOutputListener;
            if (listener != null) {
                listener.onBell();
            }
        }
    }

    @Override
    public void onClipboardWrite(byte[] text) {
        TerminalOutputListener listener = this.mOutputListener;
        if (listener != null) {
            listener.onClipboardWrite(text);
        }
    }

    @Override
    public void onDesktopNotification(String title, String body) {
        DesktopNotificationListener listener = this.notificationListener;

        // Notifications are dropped while the session is focused, or when no listener is set.
        if (listener != null && !this.focused) {
            listener.onDesktopNotification(title, body);
        }

    }

    @Override
    public void onProgramStatus(TerminalEmulator.ProgramStatus programStatus) {
        ProgramStatusListener programStatusListener = this.mProgramStatusListener;

        if (programStatusListener != null) {
            programStatusListener.onProgramStatus(programStatus);
        }
    }

    @Override
    public void onPwdChanged(String pwd) {
        PwdListener pwdListener = this.pwdListener;

        if (pwdListener != null) {
            pwdListener.onPwdChanged(pwd);
        }

    }

    @Override
    public void onReset() {
        // Clears the title and directory through the normal callbacks, so their listeners see
        // empty strings before the reset listener is told.
        onTitleChanged("");
        onPwdChanged("");
        ResetListener listener = this.resetListener;
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public void onSemanticPrompt(int type, int aid, boolean hasAid, int arg, String prompt, String wrap) {
        // Only prompt type 1 with aid 0 reaches the scroll listener; every other semantic prompt
        // is ignored.
        if (type == 1 && aid == 0) {
            ScrollListener listener = this.mScrollListener;
            if (listener != null) {
                listener.onPromptStart();
            }
        }
    }

    @Override
    public void onTitleChanged(String title) {
        this.title = title;
        TitleListener listener = this.titleListener;
        if (listener != null) {
            listener.onTitleChanged(title);
        }
    }

    @Override
    public void onWritePty(byte[] data) {
        // Replies are discarded when no pty writer is attached.
        OutputWriter writer = ptyWriter;
        if (writer != null) {
            writer.write(data);
        }
    }

    public CursorSource getCursorSource() {
        return this.cursorSource;
    }

    public void setPtyWriter(OutputWriter writer) {
        this.ptyWriter = writer;
    }

    public int getScrollbarPosition() {
        return TextMath.scrollRow(
                getCursorRow(),
                viewport.getCellHeight(),
                0.0F);
    }

    public void setTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }

    public int getCursorX() {
        return getInfo().cursorX;
    }

    public void setRedrawEnabled(boolean redrawEnabled) {
        this.redrawEnabled = redrawEnabled;
    }

    public synchronized char[] getScreenChars() {
        // Synchronized because the snapshot and buffer are shared instance state. If the emulator
        // produces no snapshot, the previous buffer is returned, which is empty before the first
        // success.
        if (!emulator.snapshot(snapshot, false)) {
            return screenChars;
        }

        // A 24 by 80 grid yields 1920 characters, and the product is clamped so it is never
        // negative.
        int total = Math.max(0, snapshot.rows * snapshot.cols);

        if (screenChars.length != total) {
            screenChars = new char[total];
        }

        int[] codepoints = snapshot.codepoints;
        int[] flags = snapshot.flags;
        for (int i = 0; i < total; i++) {
            screenChars[i] = toDisplayChar(codepoints[i], flags[i]);
        }

        // The internal array itself is returned, so a later call can overwrite what the caller
        // holds.
        return screenChars;
    }

    public void setScrollbackLimit(int limit) {
        emulator.setScrollbackMaxLines(limit);
    }

    public synchronized String getScreenText() {
        // Copies the buffer into a new String, so the text stays fixed after later snapshots.
        return new String(getScreenChars());
    }

    public void setSelectionStyle(SelectionStyle style) {
        renderer.setSelectionStyle(style);
    }

    public String getHyperlinkAt(int column, int row) {
        return emulator.hyperlinkAt(row, column);
    }

    public void setViewport(FontMetrics metrics) {
        this.viewport = metrics;
    }

    public int getMouseTrackingMode() {
        // Checks the highest mode first, so when several are set the highest wins. It returns 3
        // down to 0, or -1 when none is set.
        if (emulator.isModeSet(TerminalEmulator.MODE_ANY_MOUSE, false)) {
            return 3;
        }
        if (emulator.isModeSet(TerminalEmulator.MODE_BUTTON_MOUSE, false)) {
            return 2;
        }
        if (emulator.isModeSet(1001, false)) {
            return 1;
        }
        if (emulator.isModeSet(TerminalEmulator.MODE_NORMAL_MOUSE, false)) {
            return 0;
        }
        return -1;
    }

    public void writeInput(byte[] data, int length) {
        // Null or empty input is ignored, and only the first length bytes are passed on.
        if (data != null && length > 0) {
            emulator.write(data, length);
        }
    }

    public BidiRuns[] getBidiRuns() {
        return renderer.getBidiRuns();
    }

    public int getRows() {
        return getInfo().rows;
    }

    public int getCursorRow() {
        return getInfo().cursorY;
    }

    public float getScrollPixels() {
        return getInfo().scrollPx;
    }
}

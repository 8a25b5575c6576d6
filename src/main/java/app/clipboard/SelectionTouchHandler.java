/*
 * Turns touches on a terminal view into text selection or a paste anchor. While inactive, a touch
 * on text selects the word, or a small range, and enters copy mode; a touch on blank space records
 * a paste anchor instead. In copy mode a press near a handle holds it and fixes the other end as a
 * linear cell index; each move re-selects from that index to the finger, moves the handle points
 * in SelectionBounds and may start a timer that scrolls near the top or bottom edge.
 * setActive(false) resets all gesture state, and nothing works until a session and metrics are
 * set.
 */
package app.clipboard;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.valmenex.terminal.view.TerminalView;

import appearance.FontMetrics;

import fonts.TextMath;

import java.util.ArrayList;

import terminal.SelectionCallback;

import terminal.TerminalSession;
import app.terminal2.BidiRuns;
import app.terminal2.SelectionAction;
import app.terminal2.TerminalRenderer;

public class SelectionTouchHandler implements View.OnTouchListener {
    /**
     * Which handle the current drag moves; NONE means no handle is held, which makes moves fall
     * through to the view and isSelectionActive false.
     */
    private enum HandleState { NONE, START, END }

    private FontMetrics metrics;

    private SelectionListener listener;

    /**
     * False until a touch picks copy or paste mode; while false, the next touch of any action
     * starts a new gesture.
     */
    private boolean active;

    private SelectionBounds bounds;

    /**
     * Ticks every 50 ms while the finger is near an edge; each tick scrolls one line and
     * re-extends the selection, and the timer cancels itself once moveSelection returns false.
     */
    private CountDownTimer scrollTimer;

    /**
     * Keeps a move from restarting a timer that is already running.
     */
    private boolean autoScrolling;

    /**
     * Set in updateHandles from the start cell's bidi direction; picks which side of its point the
     * start handle is hit-tested on.
     */
    private boolean startHandleAtLineEnd;

    private boolean endHandleAtLineEnd;

    /**
     * Last drag position, passed unchanged to extendSelection by each timer tick: dragCol holds
     * the TextMath.toColumn result, dragRow the y clamped to the view.
     */
    private int dragCol;

    private int dragRow;

    private int viewWidth;

    private TerminalSession session;

    /**
     * Timer direction: true steps the listener by -1 and needs a scroll offset above zero, false
     * steps by +1.
     */
    private boolean scrollUp;

    /**
     * Last TerminalView that delivered a touch; while null, gesture exclusion and redraws are
     * skipped.
     */
    private View view;

    private int viewHeight;

    /**
     * copy after a selection was made, paste after a touch on blank space; decides ACTION_DOWN
     * handling and what pasteOrCopy sends.
     */
    private ClipboardAction mode;

    /**
     * Half the side of each gesture-exclusion square, in pixels: 100 times the scaled density,
     * e.g. 300 at density 3.
     */
    private int handleRadius;

    private HandleState state;

    /**
     * Offset from the held handle's point to the finger, subtracted on each move so the handle
     * does not jump under the fingertip.
     */
    private float dragOffsetX;

    private float dragOffsetY;

    /**
     * Set when a copy-mode press misses both handles; the release that follows then cancels the
     * selection instead of reporting it.
     */
    private boolean dragged;

    private boolean dragSecondary;


    /**
     * Handle size in pixels from the renderer, used as the hit-test tolerance around each handle.
     */
    private int handleSize;

    /**
     * When true, releasing a handle does not fire onSelectionEnd; onCopyStart and setActive(false)
     * clear it.
     */
    private boolean suppressCopy;

    private SelectionCallback callback;

    private float density;


    /**
     * Screen row and column of the paste-mode touch; used by pasteOrCopy and as the search center
     * in selectWord.
     */
    private int anchorRow;

    private int anchorCol;

    /**
     * -1 means no fixed end, and extendSelection then does nothing.
     */
    private int cursorIndex = -1; // linear terminal index of the fixed end

    public SelectionTouchHandler(Context context, SelectionCallback callback) {
        state = HandleState.NONE;

        viewWidth = 0;

        viewHeight = 0;

        autoScrolling = false;

        dragged = false;

        dragSecondary = false;

        suppressCopy = false;

        init(context, callback);
    }

    /**
     * Enters copy mode for a selection already set on the emulator: places the handles, excludes
     * their areas from system gestures, then reports selection start (only for a TerminalView) and
     * end to the callback.
     */
    private void beginCopy() {
        updateHandles();
        updateGestureExclusion();
        setActive(true);
        mode = ClipboardAction.copy;
        if (callback != null) {
            if (this.view instanceof TerminalView) {
                callback.onSelectionStart((TerminalView) this.view);
            }
            callback.onSelectionEnd();
        }
    }


    /**
     * The selection range is read as {startCol, startRow, endCol, endRow} with absolute rows.
     * Holding the start handle fixes one past the last selected cell, e.g. end at column 9 of row
     * 2 with 80 columns gives 2 * 80 + 9 + 1 = 170; holding the end handle fixes the first
     * selected cell itself. No selection or zero columns gives -1.
     */
    private void setAnchorIndex(app.terminal2.TerminalSession terminal, boolean isStart) {
        int[] selection = terminal.getSelectionRange();
        int columns = terminal.getColumns();
        if (selection == null || columns <= 0) {
            cursorIndex = -1;
            return;
        }
        if (isStart) {
            cursorIndex = selection[3] * columns + selection[2] + 1;
        } else {
            cursorIndex = selection[1] * columns + selection[0];
        }
    }

    /**
     * Scans one row of the flat screen buffer from the right; an all-blank row returns 0, the same
     * as a row whose only text is in column 0.
     */
    private int lastNonBlankColumn(char[] chars, int row, int columns) {
        int rowStart = row * columns;
        for (int i = columns - 1; i >= 0; i--) {
            if (isNotBlank(chars[rowStart + i])) {
                return i;
            }
        }
        return 0;
    }

    private int columnOfLastChar(char[] chars, int row, int columns) {
        return TextMath.columnToX(lastNonBlankColumn(chars, row, columns), metrics.getCharWidth());
    }

    /**
     * Maps the column through the row's runs with getVisualToLogical; rows or columns outside the
     * run data map to themselves.
     */
    private static int getColumnStart(BidiRuns[] bidiRuns,
                                      int row, int logicalColumn) {
        BidiRuns runContainer = getLineAt(bidiRuns, row, logicalColumn);
        if (runContainer == null) {
            // No run info for this cell: the column stays as it is.
            return logicalColumn;
        }
        return runContainer.getVisualToLogical(logicalColumn);
    }

    /**
     * Returns the row's runs only when the row is in range, the entry exists and col is below its
     * run count; the bidi helpers read null as no reordering.
     */
    private static BidiRuns getLineAt(BidiRuns[] bidiRuns, int row, int col) {
        if (row < 0 || row >= bidiRuns.length) {
            return null;
        }

        BidiRuns runContainer = bidiRuns[row];
        if (runContainer == null || col < 0 || col >= runContainer.getRunCount()) {
            return null;
        }

        return bidiRuns[row];
    }

    /**
     * True only when run data covers the cell and isRtlAt reports it; callers use it to pick which
     * edge of a cell a boundary or handle takes.
     */
    private static boolean isRtl(BidiRuns[] bidiRuns, int row, int logicalColumn) {
        BidiRuns runContainer = getLineAt(bidiRuns, row, logicalColumn);
        return runContainer != null && runContainer.isRtlAt(logicalColumn);
    }

    /**
     * Only a plain space counts as blank; tabs, NUL and other whitespace count as text.
     */
    private boolean isNotBlank(char characterAtColumn) {
        return characterAtColumn != ' ';
    }

    /**
     * On API 29 and up, asks the system not to take touches near either handle as edge gestures.
     * Each handle gets a square of side 2 * handleRadius, clamped to the terminal area: with
     * handleRadius 300, a handle at (50, 400) in a 1080-wide, 1800-high area yields Rect(0, 100,
     * 350, 700).
     */
    private void updateGestureExclusion() {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        ArrayList<Rect> exclusions = new ArrayList<Rect>();
        Point start = bounds.getStartHandle();
        if (start != null) {
            int left = Math.max(0, Math.min(start.x - handleRadius, viewWidth));
            int top = Math.max(0, Math.min(start.y - handleRadius, viewHeight));
            int right = Math.max(0, Math.min(start.x + handleRadius, viewWidth));
            int bottom = Math.max(0, Math.min(start.y + handleRadius, viewHeight));
            exclusions.add(new Rect(left, top, right, bottom));
        }
        Point end = bounds.getEndHandle();
        if (end != null) {
            int left = Math.max(0, Math.min(end.x - handleRadius, viewWidth));
            int top = Math.max(0, Math.min(end.y - handleRadius, viewHeight));
            int right = Math.max(0, Math.min(end.x + handleRadius, viewWidth));
            int bottom = Math.max(0, Math.min(end.y + handleRadius, viewHeight));
            exclusions.add(new Rect(left, top, right, bottom));
        }
        if (!exclusions.isEmpty()) {
            view.setSystemGestureExclusionRects(exclusions);
        }
    }

    /**
     * An empty list lifts the exclusions once selection ends.
     */
    private void clearGestureExclusion() {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setSystemGestureExclusionRects(new ArrayList<Rect>());
        }
    }

    /**
     * Clears the emulator's selection and posts a redraw; does nothing without an emulator.
     */
    private void invalidateBuffer() {
        app.terminal2.TerminalSession terminal = session == null ? null : session.getTerminalEmulator();
        if (terminal != null) {
            terminal.clearSelection();
            if (view != null) {
                view.postInvalidate();
            }
        }
    }

    /**
     * Resets renderer state and redraws at once; runs on every release and on cancel.
     */
    private void refreshTerminal() {
        if (session != null && session.getTerminalEmulator() != null) {
            session.getTerminalEmulator().clearRendererState();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Turns a clamped column into a selection boundary for a row with run data; rows without it
     * keep the column. A column equal to the width, meaning past the last cell, is mapped from the
     * last cell and moved one right unless that cell is right-to-left; any other column is mapped
     * and moved one right only when its cell is right-to-left.
     */
    private static int adjustColumnEnd(BidiRuns[] runInfo, int row, int col, int columns) {
        if (getLineAt(runInfo, row, 0) == null) {
            return col;
        }
        if (col >= columns) {
            col = getColumnStart(runInfo, row, columns - 1);
            return isRtl(runInfo, row, col) ? col : col + 1;
        }
        col = getColumnStart(runInfo, row, col);
        return isRtl(runInfo, row, col) ? col + 1 : col;
    }

    /**
     * Like getColumnStart but maps through getLogicalStart; updateHandles uses it to place the
     * handles.
     */
    private static int getColumnEnd(BidiRuns[] bidiRuns, int row, int logicalColumn) {
        BidiRuns runContainer = getLineAt(bidiRuns, row, logicalColumn);
        if (runContainer == null) {
            // No run info for this cell: the column stays as it is.
            return logicalColumn;
        }
        return runContainer.getLogicalStart(logicalColumn);
    }

    /**
     * Re-selects between the fixed cursorIndex and the cell under (x, y). y is raised by three
     * quarters of a char height before the row division, e.g. charH 40 and y 130 give
     * floorDiv(100, 40) = 2. The row plus the scroll offset times columns plus col gives
     * draggedIndex, which, like cursorIndex, counts cells from the top of the buffer.
     */
    private void extendSelection(app.terminal2.TerminalSession terminal, FontMetrics f, int x, int y) {
        int columns = terminal.getColumns();
        if (cursorIndex < 0 || columns <= 0) return;

        int charW = f.getCharWidth();
        int charH = f.getCharHeight();

        // floorDiv keeps points above the first row negative (-10 / 40 gives -1, not 0), so they
        // take the no-run-data branch below.
        int row = Math.floorDiv(y - (int) (charH * 0.75f), charH);

        char[] screenChars = terminal.getScreenChars();
        int lineLastColumnPx = 0;
        // screenChars.length / columns is the number of rows in the flat screen buffer.
        if (row >= 0 && row < (screenChars.length / columns)) {
            lineLastColumnPx = columnOfLastChar(screenChars, row, columns);
        }

        BidiRuns[] runInfo = terminal.getBidiRuns();

        // Without run data for the row, x is capped at one cell past the last text column, or at 0
        // when that column is 0, so dragging into blank space stops at the text end; e.g. with a
        // last text x of 180 and charW 20, any x above 200 becomes 200.
        if (row < 0 || row >= runInfo.length || runInfo[row] == null) {
            int linePastEndX = lineLastColumnPx + charW;
            if (x > linePastEndX) {
                x = (lineLastColumnPx != 0) ? linePastEndX : lineLastColumnPx;
            }
        }

        // col may equal columns, meaning past the last cell; adjustColumnEnd handles that case.
        int currentCol = x / charW;
        int col = adjustColumnEnd(runInfo,
                row,
                Math.max(0, Math.min(currentCol, columns)),
                columns);

        // Negative absolute rows clamp to row 0.
        int visibleStart = Math.max(0, row + terminal.getScrollOffset());
        int draggedIndex = visibleStart * columns + col;

        // Equal indices would make an empty range, so the current selection is kept.
        if (draggedIndex == cursorIndex) return;

        int selStart = Math.min(draggedIndex, cursorIndex);
        // The larger index is exclusive, which matches the one-past-the-end value setAnchorIndex
        // stores for a held start handle.
        int selEnd   = Math.max(draggedIndex, cursorIndex) - 1;

        terminal.selectRange(
                selStart % columns,
                selStart / columns,
                selEnd % columns,
                selEnd / columns
        );
    }

    /**
     * Reads the handle size and scaled density, and builds the edge-scroll timer: up to 100 s at
     * 50 ms per tick.
     */
    private void init(Context context, SelectionCallback cb) {
        this.callback = cb;
        this.active = false;
        this.bounds = new SelectionBounds();
        this.handleSize = (int) TerminalRenderer.getHandleSize();
        this.density = context.getResources().getDisplayMetrics().scaledDensity;
        this.handleRadius = (int) (100.0f * this.density);

        this.scrollTimer = new CountDownTimer(100000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!moveSelection(scrollUp)) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                autoScrolling = false;
            }
        };
    }

    /**
     * One edge-scroll step; returning false makes the timer cancel itself. With metrics, session
     * and room to scroll, it moves the listener one line and, if a handle is held, re-selects to
     * the last drag position so the moving end follows the scrolled content.
     */
    private boolean moveSelection(boolean scrollUp) {
        if (metrics == null || session == null) {
            return false;
        }
        if (!canMove(scrollUp)) {
            return false;
        }
        listener.onCursorMoved(scrollUp ? -1 : 1);

        app.terminal2.TerminalSession terminal = session.getTerminalEmulator();
        if (terminal != null && state != HandleState.NONE) {
            extendSelection(terminal, metrics, dragCol, dragRow);
            updateHandles();
            updateGestureExclusion();
        }
        return true;
    }

    /**
     * Tries word selection at hitCol on screen row row; if none is found, selects col - 3 through
     * col + 2 on the absolute row, clamped to the line, e.g. col 1 gives 0..3. Returns true only
     * when a selection exists and the handles could be placed.
     */
    private boolean trySelectAt(app.terminal2.TerminalSession terminal, int hitCol, int col, int row) {
        if (terminal.selectWordAt(hitCol, row) != null) {
            return updateHandles();
        }

        // Fallback: select a small range around the point.
        int seedStart = Math.max(0, col - 3);
        int seedEnd = Math.min(terminal.getColumns() - 1, col + 2);

        int absRow = row + terminal.getScrollOffset();
        return terminal.selectRange(seedStart, absRow, seedEnd, absRow) && updateHandles();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!(v instanceof TerminalView)) return false;
        TerminalView view = (TerminalView) v;

        TerminalSession session = this.session;

        FontMetrics f = this.metrics;

        if (view == null || session == null || f == null) {
            return false;
        }

        app.terminal2.TerminalSession terminal = session.getTerminalEmulator();

        if (terminal == null) {
            return false;
        }

        this.view = view;

        bounds.setTerminalWidth(view.getTerminalWidth());
        bounds.setPaddingTop(view.getPaddingTop());
        bounds.setPaddingLeft(view.getPaddingLeft());

        viewWidth = view.getTerminalWidth();
        viewHeight = view.getTerminalHeight();

        int pY = view.getPaddingTop();
        int pX = view.getPaddingLeft();

        // x and y are relative to the top-left of the content area from here on.
        float y = ev.getY() - pY;
        float x = ev.getX() - pX;

        if (!active) {
            int initialX = TextMath.toColumn((int) x, viewWidth, terminal.getColumns(), f.getCharWidth());

            // Lifts the hit point by a fifth of a char height before the row lookup.
            float initialY = f.getCharHeight() * 0.2f;

            int initialRow = TextMath.toRow((int) (y - initialY), viewHeight, terminal.getRows(), f.getCharHeight(), f.getBaseline());

            int topRow = TextMath.clampRow(initialRow, terminal.getRows(), f.getCharHeight());

            int col = TextMath.clampColumn(initialX, terminal.getColumns(), f.getCharWidth());

            char[] chars = terminal.getScreenChars();
            // Math.max(1, …) avoids dividing by zero when the emulator reports no columns.
            int columns = Math.max(1, terminal.getColumns());
            int totalRows = chars.length / columns;
            // Clamp to the buffer; for an empty buffer totalRows is 0 and the row ends as 0.
            int selectedLine = topRow;
            if (selectedLine >= totalRows) {
                selectedLine = totalRows - 1;
            }
            if (selectedLine < 0) {
                selectedLine = 0;
            }
            BidiRuns[] runInfo = terminal.getBidiRuns();
            int base = selectedLine * columns;
            // The line counts as empty when no non-blank char lies at or right of the touched
            // column after bidi mapping, so text only to the left of the finger still gives a
            // paste touch.
            boolean emptyLine = true;
            for (int i = Math.max(0, col); i < columns; i++) {
                int visuallyIndexed = base + i;
                if (visuallyIndexed >= chars.length) {
                    break;
                }
                int lineRelativePosition = getColumnStart(runInfo, selectedLine, i);
                if (lineRelativePosition + base < chars.length && isNotBlank(chars[base + lineRelativePosition])) {
                    emptyLine = false;
                    break;
                }
            }
            // Raw column under the finger, x divided by the char width and clamped to the line,
            // used as the word hit column.
            int touchedCol = Math.max(0, Math.min((int) (x / f.getCharWidth()), terminal.getColumns() - 1));
            int startingCol = getColumnStart(runInfo, selectedLine, col);
            int endingCol = getColumnStart(runInfo, selectedLine, touchedCol);
            // A successful selection enters copy mode and consumes the event; an empty line or a
            // failed selection turns the touch into a paste request.
            if (!emptyLine && trySelectAt(terminal, endingCol, startingCol, selectedLine)) {
                updateGestureExclusion();
                setActive(true);
                mode = ClipboardAction.copy;
                if (callback != null) {
                    callback.onSelectionStart(view);
                }
                return true;
            } else {
                // The paste callback gets the smaller of the emulator's cursor row and the touched
                // line.
                int cursorRow = terminal.getCursorRow();
                int cursorX = TextMath.columnToX(col, f.getCharWidth());
                int cursorY = TextMath.rowToY(selectedLine + 1, f.getCharHeight(), f.getBaseline());
                setActive(true);
                bounds.setCursor(cursorX, cursorY);
                this.anchorRow = selectedLine;
                this.anchorCol = startingCol;
                mode = ClipboardAction.paste;
                if (callback != null) {
                    callback.onPasteRequest(view, Math.min(cursorRow, selectedLine));
                }
                // Returning false lets the view handle this touch as well.
                return false;
            }
        }

        switch (ev.getAction()) {
            // Only copy mode can grab a handle; a press in paste mode cancels and deactivates.
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                dragSecondary = false;
                boolean pointerOnHandle = false;
                if (mode == ClipboardAction.copy) {
                    // Handle points are refreshed first so hit tests use the current selection and
                    // scroll offset.
                    updateHandles();
                    float handleSize = TerminalRenderer.getHandleSize();
                    // fitsHandle decides which side of its point the handle is drawn on, so the
                    // hit center moves half a handle left or right; with handleSize 60, a fitting
                    // handle centers 30 px left of its point.
                    int startOffset = (TerminalRenderer.fitsHandle(
                            bounds.getStartHandle().x + pX,
                            !startHandleAtLineEnd,
                            view.getWidth(),
                            handleSize
                    ) ? -this.handleSize : this.handleSize) / 2;

                    int startHandleCenterX = bounds.getStartHandle().x + startOffset;
                    // A hit also needs a vertical distance, from the bottom of the start row,
                    // above minus half a handle and below one and a half handles: with handleSize
                    // 60, -29 through 89 hits.
                    if (Math.abs(x - startHandleCenterX) < this.handleSize) {
                        int startHandleCenterY = (int) (
                                y
                                        - bounds.getStartHandle().y
                                        - bounds.getCharHeight()
                        );
                        if ((startHandleCenterY <= 0 && startHandleCenterY > -this.handleSize / 2)
                                || (startHandleCenterY >= 0 && startHandleCenterY < this.handleSize * 3 / 2)) {
                            dragOffsetX = x - bounds.getStartHandle().x;
                            dragOffsetY = y - bounds.getStartHandle().y - bounds.getCharHeight();
                            state = HandleState.START;
                            // Holding the start handle fixes the end as the anchor.
                            setAnchorIndex(terminal, true);
                            listener.onHandleMoved(false);
                            pointerOnHandle = true;
                        }
                    }

                    if (!pointerOnHandle) {
                        int endOffset = (TerminalRenderer.fitsHandle(
                                bounds.getEndHandle().x + pX,
                                endHandleAtLineEnd,
                                view.getWidth(),
                                handleSize
                        ) ? -this.handleSize : this.handleSize) / 2;
                        int endHandleCenterX = bounds.getEndHandle().x + endOffset;
                        if (Math.abs(x - endHandleCenterX) < this.handleSize) {
                            // The end point is already the bottom of its row, so no char height is
                            // added here.
                            int endHandleCenterY = (int) (
                                    y
                                            - bounds.getEndHandle().y
                            );
                            if ((endHandleCenterY <= 0 && endHandleCenterY > -this.handleSize / 2)
                                    || (endHandleCenterY >= 0 && endHandleCenterY < this.handleSize * 3 / 2)) {
                                dragOffsetX = x - bounds.getEndHandle().x;
                                dragOffsetY = y - bounds.getEndHandle().y;
                                state = HandleState.END;
                                setAnchorIndex(terminal, false);
                                listener.onHandleMoved(false);
                                pointerOnHandle = true;
                            }
                        }
                    }

                    // A press away from both handles is a stray drag; returning true still sends
                    // the rest of the gesture here.
                    if (!pointerOnHandle) {
                        state = HandleState.NONE;
                        dragged = true;
                    }
                    return true;
                }
                listener.onCancel();
                setActive(false);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Renderer state is reset on every release, even when inactive.
                refreshTerminal();
                if (!active) {
                    return false;
                }

                if (autoScrolling) {
                    scrollTimer.cancel();
                    autoScrolling = false;
                }

                // A stray press cancels the selection; a handle release reports the selection end
                // unless suppressCopy is set.
                if (dragged) {
                    dragged = false;
                    dragSecondary = false;
                    listener.onCancel();
                    setActive(false);
                } else if (callback != null && !suppressCopy) {
                    callback.onSelectionEnd();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (state == HandleState.NONE) {
                    return false;
                }
                else if (dragged || dragSecondary) {
                    dragged = false;
                    dragSecondary = true;
                    return false;
                }

                int totalRows = terminal.getRows();
                // Handle offsets are removed first; boundedY keeps y inside the view for
                // extendSelection and the timer.
                int moveCol = TextMath.toColumn((int) (x - dragOffsetX), view.getWidth(), terminal.getColumns(), f.getCharWidth());
                int moveRow = TextMath.toRow((int) (y - dragOffsetY), view.getHeight(), totalRows, f.getCharHeight(), f.getBaseline());
                int boundedY = Math.max(0, Math.min((int) (y - dragOffsetY), view.getHeight() - 1));
                dragCol = moveCol;
                dragRow = boundedY;
                // The clamped row minus one at or below 0 starts scrolling up when the offset is
                // not 0; within three rows of the bottom it starts scrolling down unless the
                // offset equals getActiveStart(); in between a running scroll stops. With 24
                // rows, a threshold of 21 or more scrolls down.
                int scrollThreshold = TextMath.clampRow(moveRow, terminal.getRows(), f.getCharHeight()) - 1;
                if (scrollThreshold <= 0) {
                    if (terminal.getScrollOffset() != 0 && !autoScrolling) {
                        scrollUp = true;
                        scrollTimer.start();
                        autoScrolling = true;
                    }
                }
                else if (scrollThreshold >= totalRows - 3) {
                    if (terminal.getScrollOffset() != terminal.getActiveStart() && !autoScrolling) {
                        scrollUp = false;
                        scrollTimer.start();
                        autoScrolling = true;
                    }
                }
                else if (autoScrolling) {
                    scrollTimer.cancel();
                    autoScrolling = false;
                }

                extendSelection(terminal, f, moveCol, boundedY);
                updateHandles();
                updateGestureExclusion();

                // Gets the raw event x but the bounded content y plus top padding, raised by half
                // a char height.
                terminal.setHighlight(
                        ev.getX(),
                        boundedY + pY - (f.getCharHeight() / 2.0f)
                );
                view.invalidate();
                if (callback != null) {
                    callback.onSelectionChanged();
                }
                return false;
        }

        return false;
    }

    /**
     * True while a handle is held, which is narrower than isActive.
     */
    public boolean isSelectionActive() {
        return state != HandleState.NONE;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Clears suppressCopy and, while active, reports the selection end to the callback at once.
     */
    public void onCopyStart() {
        this.suppressCopy = false;
        if (active && callback != null) {
            callback.onSelectionEnd();
        }
    }

    /**
     * Clears the stray-drag flag so the next release reports the selection instead of cancelling
     * it.
     */
    public void onDragEnd() {
        dragged = false;
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    /**
     * Asks the listener to scroll by getActiveStart() minus the current offset, e.g. active start
     * 50 and offset 10 give 40.
     */
    public void scrollToEnd() {
        if (session != null) {
            app.terminal2.TerminalSession terminal = session.getTerminalEmulator();
            listener.onCursorMoved(terminal.getActiveStart() - terminal.getScrollOffset());
        }
    }

    /**
     * After that scroll request, replaces any selection with selectAll and enters copy mode only
     * if selectAll succeeds.
     */
    public void scrollAndCopy() {
        TerminalSession session = this.session;
        if (session != null) {
            app.terminal2.TerminalSession terminal = session.getTerminalEmulator();
            listener.onCursorMoved(terminal.getActiveStart() - terminal.getScrollOffset());
            terminal.clearSelection();
            if (terminal.selectAll()) {
                beginCopy();
            }
        }
    }

    /**
     * Selects the word at the non-blank cell nearest to the paste anchor
     * {@code (anchorCol, anchorRow)} and starts copy mode.
     */
    public void selectWord() {
        TerminalSession session = this.session;
        if (session != null) {
            app.terminal2.TerminalSession terminal = session.getTerminalEmulator();
            char[] chars = terminal.getScreenChars();
            int columns = Math.max(1, terminal.getColumns());
            int[] hit = findNearestNonBlank(chars, columns, anchorRow, anchorCol);
            // Nothing happens when every cell on screen is a space.
            if (hit != null) {
                // hit is {column, row}; selectWordAt takes the screen row while selectRange takes
                // the absolute row, so only the latter adds the scroll offset.
                terminal.clearSelection();
                // Fall back to a single-cell selection if no word is found.
                if (terminal.selectWordAt(hit[0], hit[1]) == null
                        && !terminal.selectRange(hit[0], hit[1] + terminal.getScrollOffset(),
                        hit[0], hit[1] + terminal.getScrollOffset())) {
                    // If both fail, the selection stays cleared and copy mode is not entered.
                    return;
                }
                beginCopy();
            }
        }
    }

    /**
     * Checks every cell for the non-blank char nearest the anchor by squared distance, with row
     * gaps scaled by the cell's height-to-width ratio (2 without metrics). With ratio 2 and anchor
     * (10, 5), a char at (13, 5) scores 9 but one at (10, 6) scores 4 and wins. Only a strictly
     * smaller score replaces the best, so ties keep the first cell in row-major order; a trailing
     * partial row is not scanned, and an all-blank screen returns null.
     */
    private int[] findNearestNonBlank(char[] chars, int columns, int anchorRow, int anchorCol) {
        FontMetrics m = this.metrics;
        float cellAspect = (m != null && m.getCharWidth() > 0)
            ? (float) m.getCharHeight() / (float) m.getCharWidth()
            : 2.0f;
        int rows = chars.length / columns;
        int[] best = null;
        float bestDist = Float.MAX_VALUE;
        for (int r = 0; r < rows; r++) {
            float dy = (r - anchorRow) * cellAspect;
            for (int c = 0; c < columns; c++) {
                if (!isNotBlank(chars[r * columns + c])) continue;
                float dx = c - anchorCol;
                float d = dx * dx + dy * dy;
                if (d < bestDist) {
                    bestDist = d;
                    best = new int[] {c, r};
                }
            }
        }
        return best;
    }

    /**
     * Activating only sets the flag. Deactivating also stops the edge-scroll timer, drops the held
     * handle and the drag flags, clears suppressCopy and the gesture exclusions, and clears the
     * emulator selection with a redraw.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            if (autoScrolling) {
                scrollTimer.cancel();
                autoScrolling = false;
            }
            state = HandleState.NONE;
            suppressCopy = false;
            dragged = false;
            dragSecondary = false;
            clearGestureExclusion();
            invalidateBuffer();
        }
    }

    /**
     * A null argument keeps the previous listener; touches and scroll methods call the listener
     * without a null check, so one must be set before they run.
     */
    public void setListener(SelectionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    public void setSuppressCopy(boolean suppress) {
        this.suppressCopy = suppress;
    }

    /**
     * Until a session is set, touches are ignored and most methods return early.
     */
    public void setSession(TerminalSession session) {
        this.session = session;
    }

    /**
     * Also copies the cell size into bounds, so metrics must not be null.
     */
    public void setMetrics(FontMetrics metrics) {
        this.metrics = metrics;
        bounds.setCharHeight(metrics.getCharHeight());
        bounds.setCharWidth(metrics.getCharWidth());
    }

    /**
     * Copy mode refreshes the handles and sends SELECT; any other mode, including none yet, sends
     * a paste at the recorded anchor.
     */
    public void pasteOrCopy() {
        TerminalSession session = this.session;
        if (session == null || session.getTerminalEmulator() == null) {
            return;
        }
        if (mode == ClipboardAction.copy) {
            updateHandles();
            session.getTerminalEmulator().setSelectionAction(SelectionAction.SELECT);
        } else {
            session.getTerminalEmulator().setSelectionAction(SelectionAction.paste(anchorCol, anchorRow));
        }
    }

    public void dismiss() {
        cancelSelection();
    }

    /**
     * Resets renderer state, deactivates, which clears the selection, and notifies the listener if
     * one is set.
     */
    public void cancelSelection() {
        refreshTerminal();

        setActive(false);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Up needs a positive scroll offset; down needs the offset to be below getActiveStart().
     */
    private boolean canMove(boolean scrollUp) {
        int offset = session.getTerminalEmulator().getScrollOffset();
        if (scrollUp) {
            return offset > 0;
        }
        return offset < session.getTerminalEmulator().getActiveStart();
    }

    /**
     * Converts the selection's absolute {startCol, startRow, endCol, endRow} into handle pixels in
     * bounds. Rows become screen rows by subtracting the scroll offset; the start column moves one
     * right on right-to-left cells and the end column on left-to-right cells, putting the end
     * handle after its last cell. With no runs, charW 20, charH 40 and scroll 10, an end at column
     * 9, row 12 gives (200, 120), the bottom of screen row 2. Returns false when session, metrics,
     * emulator or selection is missing.
     */
    private boolean updateHandles() {
        TerminalSession session = this.session;

        FontMetrics f = this.metrics;

        if (session == null || f == null) {
            return false;
        }

        app.terminal2.TerminalSession terminal = session.getTerminalEmulator();

        if (terminal == null) {
            return false;
        }

        int[] selRange = terminal.getSelectionRange();
        if (selRange == null) {
            return false;
        }

        int scroll = terminal.getScrollOffset();
        int charWidth = f.getCharWidth();
        int charHeight = f.getCharHeight();

        BidiRuns[] bidiRuns = terminal.getBidiRuns();

        int startRow = selRange[1] - scroll;
        int endRow = selRange[3] - scroll;

        int startPx = getColumnEnd(bidiRuns, startRow, selRange[0]);
        int startX = isRtl(bidiRuns, startRow, selRange[0]) ? startPx + 1 : startPx;

        int endPx = getColumnEnd(bidiRuns, endRow, selRange[2]);
        int endX = isRtl(bidiRuns, endRow, selRange[2]) ? endPx : endPx + 1;

        startHandleAtLineEnd = isRtl(bidiRuns, startRow, selRange[0]);

        endHandleAtLineEnd = isRtl(bidiRuns, endRow, selRange[2]);

        bounds.setStartHandle(startX * charWidth, startRow * charHeight);

        bounds.setEndHandle(endX * charWidth, (endRow + 1) * charHeight);

        return true;
    }

    /**
     * Appends the selection text and returns its line count, one plus the number of newlines:
     * "ab", a newline, then "cd" gives 2. Missing or empty text appends nothing and returns 0.
     * Deactivates in every case, which clears the selection.
     */
    public int appendSelectedText(StringBuilder out) {
        TerminalSession session = this.session;
        app.terminal2.TerminalSession emulator = session == null ? null : session.getTerminalEmulator();

        String sel = (emulator != null) ? emulator.getSelectionText() : null;

        int count = 0;
        if (sel != null && !sel.isEmpty()) {
            out.append(sel);
            count = 1;
            for (int i = 0; i < sel.length(); i++) {
                if (sel.charAt(i) == '\n') {
                    count++;
                }
            }
        }

        setActive(false);

        return count;
    }

    public int getHandleSize() {
        return handleSize;
    }

    /**
     * True refreshes the handles and spans from the start point to the end point; false gives a
     * zero-width box one char height tall centered on the paste cursor. Both are shifted by the
     * padding into view coordinates.
     */
    public Rect getSelectionRect(boolean selecting) {
        int startX;
        int endX;
        int startY;
        int endY;
        if (selecting) {
            updateHandles();
            startX = bounds.getStartHandle().x;
            endX = bounds.getEndHandle().x;
            startY = bounds.getStartHandle().y;
            endY = bounds.getEndHandle().y;
        } else {
            startX = bounds.getCursor().x;
            endX = bounds.getCursor().x;
            startY = bounds.getCursor().y - bounds.getCharHeight() / 2;
            endY = bounds.getCursor().y + bounds.getCharHeight() / 2;
        }
        Rect rect = new Rect(startX, startY, endX, endY);
        rect.offset(bounds.getPaddingLeft(), bounds.getPaddingTop());
        return rect;
    }
}

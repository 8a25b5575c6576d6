/*
 * Mutable holder of selection geometry in pixels, relative to the terminal's padded content area:
 * the start and end handle points, a paste cursor point, the cell size and the padding. The handle
 * and cursor setters write into the existing Point objects rather than replacing them, so a Point
 * returned earlier by a getter shows later updates.
 */
package app.clipboard;

import android.graphics.Point;

public class SelectionBounds {
    private int charHeight;

    private int charWidth;

    private int terminalWidth;

    /**
     * Padding starts at zero and holds whatever the caller last copied in from the view.
     */
    private int paddingTop = 0;

    private int paddingLeft = 0;

    private Point startHandle = new Point(0, 0);

    private Point endHandle = new Point(40, 0);

    private Point cursor = new Point(0, 0);

    public int getCharHeight() {
        return charHeight;
    }

    public Point getEndHandle() {
        return endHandle;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public Point getCursor() {
        return cursor;
    }

    public Point getStartHandle() {
        return startHandle;
    }

    public void setCharHeight(int charHeight) {
        this.charHeight = charHeight;
    }

    public void setCharWidth(int charWidth) {
        this.charWidth = charWidth;
    }

    public void setEndHandle(int x, int y) {
        this.endHandle.x = x;
        this.endHandle.y = y;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * Used for the paste anchor; getSelectionRect centers a one-char-high box on this point.
     */
    public void setCursor(int x, int y) {
        this.cursor.x = x;
        this.cursor.y = y;
    }

    public void setStartHandle(int x, int y) {
        this.startHandle.x = x;
        this.startHandle.y = y;
    }

    public void setTerminalWidth(int terminalWidth) {
        this.terminalWidth = terminalWidth;
    }
}

/*
 * How the renderer paints selected cells: the fill colour drawn over them (ARGB).
 */
package app.terminal2;

public final class SelectionStyle {
    public final int color;

    public SelectionStyle(int color) {
        this.color = color;
    }
}

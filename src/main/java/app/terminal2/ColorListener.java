/*
 * Told when the session's colour scheme changes.
 */
package app.terminal2;

public interface ColorListener {
    void onColorsChanged();
}

/*
 * Told when the terminal session gains focus.
 */
package app.terminal2;

public interface FocusListener {
    void onFocusGained();
}

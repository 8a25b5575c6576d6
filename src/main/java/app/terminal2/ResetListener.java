/*
 * Notified after a terminal reset, once the title and directory are cleared.
 */
package app.terminal2;

public interface ResetListener {
    void onReset();
}

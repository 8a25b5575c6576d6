/*
 * Receives working directory paths, including the empty path TerminalSession sends on reset.
 */
package app.terminal2;

/** Working directory reported by the shell. */
public interface PwdListener {
    void onPwdChanged(String path);
}

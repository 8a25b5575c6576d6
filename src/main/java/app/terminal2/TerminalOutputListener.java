/*
 * Receives bells, limited to one per 200 ms, plus scroll requests and clipboard writes forwarded
 * by TerminalSession.
 */
package app.terminal2;

/**
 * Unified output callback interface.
 */
public interface TerminalOutputListener {

    void onBell();

    void onScrollRequested();

    /** Clipboard write request from the terminal. */
    void onClipboardWrite(byte[] text);
}

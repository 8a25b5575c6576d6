/*
 * Receives title changes, including the empty title TerminalSession sends on reset.
 */
package app.terminal2;

/**
 * Listener for changes in terminal title.
 */
public interface TitleListener {
    void onTitleChanged(String title);
}

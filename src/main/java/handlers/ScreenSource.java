/*
 * Live view of the terminal screen for input handlers: the screen characters and the cursor's
 * linear cell index.
 */
package handlers;

public interface ScreenSource {
    char[] getScreenChars();

    int getCursorIndex();
}

/*
 * Hooks into a transport session's input and output: sees typed characters (and may consume a
 * single one), raw input, and each parsed output chunk.
 */
package handlers;

import transport.OsType;

public interface InputHandler {
    void onOutputProcessed();

    /** Returns true when the handler consumed the character. */
    boolean onCharInput(char ch, int cursorIndex);

    void onCharsInput(char[] chars, int cursorIndex);

    void onRawInput();

    void setOsType(OsType osType);

    void setScreenSource(ScreenSource source);
}

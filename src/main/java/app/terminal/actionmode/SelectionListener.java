/*
 * Callbacks for handing over copied text, requesting a paste, and checking clipboard content.
 */
package app.terminal.actionmode;

public interface SelectionListener {
    void onTextCopied(int i, CharSequence charSequence);
    void onPasteRequested();
    boolean hasClipboardContent();
}

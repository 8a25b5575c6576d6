/*
 * Told about selection gestures on a terminal view: a selection started, changed or ended, or a
 * touch on blank space asked to paste at a line.
 */
package terminal;

import com.valmenex.terminal.view.TerminalView;

public interface SelectionCallback {
    void onSelectionStart(TerminalView view);

    void onSelectionChanged();

    void onSelectionEnd();

    void onPasteRequest(TerminalView view, int line);
}

/*
 * Drives the contextual menu shown during terminal text selection. It passes the selection
 * position to ContextualHelper so the popup follows the selection, tracks copy or paste mode, and
 * turns menu clicks into calls on the SelectionTouchHandler and the SelectionListener. The
 * constructor registers this object as the helper's click listener, so onMenuItemClick runs for
 * every item pressed. setMenu, setListener and setTerminal must be called before the methods that
 * use those fields.
 */
package app.terminal.actionmode;

import android.content.Context;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import app.clipboard.SelectionTouchHandler;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.torsano.libtermius.Keygen;
import com.server.auditor.ssh.client.R;
import util.Checks;

public class TerminalSelectionMenu implements MenuItem.OnMenuItemClickListener {
    private SelectionListener listener;
    private ContextualHelper contextualHelper;
    private SelectionTouchHandler touchHandler;
    private Menu menu;
    private boolean pasteAvailable = false;
    private boolean selecting = false;
    /**
     * Only enterCopyMode, enterPasteMode and resetMode change mode; menu visibility depends on
     * selecting and pasteAvailable instead.
     */
    private TerminalView.TerminalMode mode = TerminalView.TerminalMode.DEFAULT_MODE;

    public TerminalSelectionMenu(
            Context context, Window window) {
        contextualHelper = new ContextualHelper(context, window).setMenuItemClickListener(this);
    }

    /**
     * Moves the popup over the current selection. With no touch handler, no helper or a selection
     * offset of 0, it leaves the popup where it was.
     */
    private void refreshPopup() {
        if (touchHandler == null) return;
        Rect selectionRect = touchHandler.getSelectionRect(selecting);
        if (contextualHelper == null) return;
        if (touchHandler.getHandleSize() == 0) return;
        contextualHelper.setSelectionOffset(touchHandler.getHandleSize());
        contextualHelper.setContentRect(selectionRect);
        contextualHelper.invalidateContentRect();
    }

    public void clearSelection() {
        if (touchHandler == null) return;
        touchHandler.cancelSelection();
    }

    /**
     * Dismisses the helper before destroying it, then drops it. Afterwards only refreshPopup
     * handles the null, so the other helper-backed methods must not be called.
     */
    public void release() {
        contextualHelper.dismiss();
        contextualHelper.destroy();
        contextualHelper = null;
    }

    public void resetMode() {
        selecting = false;
        contextualHelper.dismiss();
        mode = TerminalView.TerminalMode.DEFAULT_MODE;
    }

    public TerminalView.TerminalMode getMode() {
        return mode;
    }

    public SelectionTouchHandler getTouchHandler() {
        return touchHandler;
    }

    public void showPopup() {
        contextualHelper.show();
    }

    public boolean isPopupShowing() {
        return contextualHelper.isShowing();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
        contextualHelper.setMenu(menu);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setTouchHandler(SelectionTouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    public void setTerminalView(TerminalView terminalView) {
        contextualHelper.setTerminalView(terminalView);
    }

    /**
     * refreshPopup reads selecting, not mode, so running it before the mode change does not affect
     * where the popup lands.
     */
    public void enterCopyMode() {
        refreshPopup();
        mode = TerminalView.TerminalMode.COPY_MODE;
    }

    public void enterPasteMode() {
        refreshPopup();
        mode = TerminalView.TerminalMode.PASTE_MODE;
    }

    public void updatePasteAvailable() {
        pasteAvailable = listener.hasClipboardContent();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Checks.checkNotNull(listener);
        StringBuilder copied = new StringBuilder();
        switch (menuItem.getItemId()) {
            case R.id.copy: {
                // appendSelectedText fills copied and returns rows, and both copy outcomes below report
                // the same count.
                int rows = touchHandler.appendSelectedText(copied);
                // A selection holding a valid private key is copied as the extracted key only
                PrivateKeyFilter privateKeyFilter = new PrivateKeyFilter();
                if (privateKeyFilter.containsPrivateKey(copied)) {
                    String refinedText = privateKeyFilter.extractPrivateKey(copied.toString());
                    if (Keygen.validatePrivateKeyFormat(refinedText)) {
                        listener.onTextCopied(rows, new StringBuilder(refinedText));
                        break;
                    }
                }
                // Reached when no key was found or the extracted text failed Keygen validation, so
                // the full selection is sent.
                listener.onTextCopied(rows, copied);
                break;
            }
            case R.id.paste:
                listener.onPasteRequested();
                touchHandler.dismiss();
                break;
            case R.id.select_all:
                touchHandler.scrollAndCopy();
                break;
            case R.id.select:
                touchHandler.selectWord();
                break;
            default:
                break;
        }
        // Returns false for every item, including unmatched ids.
        return false;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    /**
     * Exactly one of select and copy is shown: while selecting, copy appears and select hides.
     * Paste visibility reflects the last updatePasteAvailable call, not the clipboard at this
     * moment.
     */
    public void updateMenuItems() {
        MenuItem pasteMenuItem = menu.findItem(R.id.paste);
        MenuItem selectMenuItem = menu.findItem(R.id.select);
        MenuItem copyMenuItem = menu.findItem(R.id.copy);

        pasteMenuItem.setVisible(pasteAvailable);
        selectMenuItem.setVisible(!selecting);
        copyMenuItem.setVisible(selecting);
    }
}

/*
 * Callbacks fired on handle grabs, one-line scroll steps and cancellation.
 */
package app.clipboard;

public interface SelectionListener {

    public void onHandleMoved(boolean isExtra);

    public void onCursorMoved(int scroll);

    public void onCancel();
}

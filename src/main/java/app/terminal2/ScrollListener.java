/*
 * Told when the shell marks the start of a new prompt (semantic prompt A).
 */
package app.terminal2;

public interface ScrollListener {
    void onPromptStart();
}

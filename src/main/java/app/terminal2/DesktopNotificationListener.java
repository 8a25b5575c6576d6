/*
 * Receives a notification title and body; TerminalSession forwards these only while unfocused.
 */
package app.terminal2;

/** Notification from the remote program. */
public interface DesktopNotificationListener {
    void onDesktopNotification(String title, String body);
}

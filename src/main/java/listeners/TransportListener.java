/*
 * State changes a terminal transport reports to its session.
 */
package listeners;

public interface TransportListener {
    void onConnectedInBackground();

    void onConnected();

    void onDisconnected();

    void onFail(int action, int reason, String message);

    void onPause();

    void onResume();

    void onMetadataUpdated();
}

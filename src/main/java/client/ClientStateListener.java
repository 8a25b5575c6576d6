/*
 * Hears the state of an SSH client connection: connected (shell or metadata ready), disconnected,
 * or failed with an error id, an error code and a message.
 */
package client;

public interface ClientStateListener {
    void onConnected();

    void onDisconnected();

    void onFailed(int errorId, int errorCode, String errorMessage);
}

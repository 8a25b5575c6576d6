/*
 * Base of the app's sessions: knows its type and transport, whether it is connected, and passes
 * connect, disconnect, pause, resume, metadata and failure events on to its state listeners.
 */
package com.valmenex.terminal.sessions.common.base;

import java.util.concurrent.CopyOnWriteArrayList;

import sessions.SessionType;

public abstract class BaseSession {

    /** Receives the session's state changes. */
    public interface StateListener {
        void onConnect();

        void onDisconnect();

        void onFailed(int action, int reason, String message);

        default void onPause() {
        }

        default void onResume() {
        }

        default void onMetadataUpdate() {
        }
    }

    private final SessionType type;
    private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    protected Object mTransport;

    protected BaseSession(SessionType type, Object transport) {
        this.type = type;
        this.mTransport = transport;
    }

    public SessionType getType() {
        return type;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addStateListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    protected void notifyOnConnect() {
        connected = true;
        for (StateListener l : listeners) l.onConnect();
    }

    protected void notifyOnDisconnect() {
        connected = false;
        onDisconnectProcessingSuccessful();
        for (StateListener l : listeners) l.onDisconnect();
    }

    protected void notifyFailed(int action, int reason, String message) {
        connected = false;
        for (StateListener l : listeners) l.onFailed(action, reason, message);
    }

    protected void notifyOnPause() {
        for (StateListener l : listeners) l.onPause();
    }

    protected void notifyOnResume() {
        for (StateListener l : listeners) l.onResume();
    }

    protected void notifyOnMetadataUpdate() {
        for (StateListener l : listeners) l.onMetadataUpdate();
    }

    /** Called when setting up the connection failed. */
    protected void onConnectProcessingFailed(int action, int reason, String message) {
    }

    /** Called once the session is disconnected, before the listeners hear of it. */
    protected void onDisconnectProcessingSuccessful() {
    }
}

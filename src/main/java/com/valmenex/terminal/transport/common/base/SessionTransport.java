/*
 * Base of the transports a terminal session runs over (SSH shell, and the others): it keeps the
 * transport type, the terminal session type and the size last sent, and turns the subclass's
 * events into TransportListener calls: the shell opened (connected in the background), connected,
 * metadata, disconnected and failed. A resize is remembered only when the subclass applied it.
 */
package com.valmenex.terminal.transport.common.base;

import com.valmenex.torsano.libtermius.wrappers.ConnectionLogger;

import java.io.OutputStream;
import java.util.List;
import java.util.function.Consumer;

import listeners.TransportListener;
import transport.OsType;
import transport.TerminalSessionType;
import transport.TransportType;

public abstract class SessionTransport implements TerminalTransport {

    private final TransportType transportType;
    private volatile TerminalSessionType terminalSessionType;
    private volatile TransportListener listener;
    private int width = -1;
    private int height = -1;

    protected SessionTransport(TransportType transportType) {
        this.transportType = transportType;
    }

    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;

    public abstract void dispose();

    public abstract ConnectionLogger getLogger();

    public abstract void setLogger(ConnectionLogger logger);

    public abstract List<String> getHistoryCommands();

    public abstract OsType getOSType();

    public abstract String getShellType();

    public abstract boolean isConnected();

    public abstract void setOutputStream(OutputStream outputStream);

    public abstract void setRenderingSuspender(Consumer<Boolean> renderingSuspender);

    public abstract void write(byte[] data);

    public abstract void writeUserInput(byte[] data);

    protected abstract void onTerminalSessionTypeUpdate(TerminalSessionType type);

    protected abstract boolean resizeImpl(int col, int row, int xpixel, int ypixel);

    public TransportType getTransportType() {
        return transportType;
    }

    public TerminalSessionType getTerminalSessionType() {
        return terminalSessionType;
    }

    public void setTerminalSessionType(TerminalSessionType type) {
        terminalSessionType = type;
        onTerminalSessionTypeUpdate(type);
    }

    public void setOnTransportStateChangedListener(TransportListener listener) {
        this.listener = listener;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void resize(int rows, int columns, int width, int height) {
        if (resizeImpl(columns, rows, width, height)) {
            this.width = width;
            this.height = height;
        }
    }

    protected void notifyOnShellOpened() {
        TransportListener l = listener;
        if (l != null) {
            l.onConnectedInBackground();
        }
    }

    protected void notifyOnConnected() {
        TransportListener l = listener;
        if (l != null) {
            l.onConnected();
        }
    }

    protected void notifyOnMetadata() {
        TransportListener l = listener;
        if (l != null) {
            l.onMetadataUpdated();
        }
    }

    protected void notifyOnDisconnected() {
        TransportListener l = listener;
        if (l != null) {
            l.onDisconnected();
        }
    }

    protected void notifyOnFail(int errorId, int errorCode, String message) {
        TransportListener l = listener;
        if (l != null) {
            l.onFail(errorId, errorCode, message);
        }
    }
}

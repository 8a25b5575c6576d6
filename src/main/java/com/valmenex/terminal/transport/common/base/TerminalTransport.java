/*
 * The transport a terminal session runs over (SSH, mosh, telnet...): it writes the session's
 * input to the remote side, streams remote output into the given OutputStream, reports state
 * through a TransportListener and carries the pty size and host metadata.
 */
package com.valmenex.terminal.transport.common.base;

import java.io.OutputStream;
import java.util.List;
import java.util.function.Consumer;

import listeners.TransportListener;
import transport.OsType;
import transport.TerminalSessionType;
import transport.TransportType;

public interface TerminalTransport {
    void write(byte[] data);

    void writeUserInput(byte[] data);

    void setOutputStream(OutputStream outputStream);

    void setRenderingSuspender(Consumer<Boolean> renderingSuspender);

    void setOnTransportStateChangedListener(TransportListener listener);

    void resize(int rows, int columns, int width, int height);

    boolean isConnected();

    int getWidth();

    int getHeight();

    List<String> getHistoryCommands();

    String getShellType();

    TerminalSessionType getTerminalSessionType();

    /** The kind of session it carries; transports that do not tell them apart ignore it. */
    default void setTerminalSessionType(TerminalSessionType type) {
    }

    TransportType getTransportType();

    OsType getOSType();
}

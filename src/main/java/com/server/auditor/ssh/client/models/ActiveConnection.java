/*
 * A connection while it is open in a tab: besides the connection itself, its status, a unique id
 * for analytics, the error that ended it, the size of its session log and the shell history read
 * from the host.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.fragments.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ActiveConnection extends Connection {

    private final String uuid = UUID.randomUUID().toString();
    private volatile ConnectionStatus connectionStatus = ConnectionStatus.connecting;
    private String errorMessage;
    private long sessionLogSize;
    private List<String> historyCommands = Collections.emptyList();

    public String getUuid() { return uuid; }
    public ConnectionStatus getConnectionStatus() { return connectionStatus; }
    public void setConnectionStatus(ConnectionStatus connectionStatus) { this.connectionStatus = connectionStatus; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public long getSessionLogSize() { return sessionLogSize; }
    public void setSessionLogSize(long sessionLogSize) { this.sessionLogSize = sessionLogSize; }
    public List<String> getHistoryCommands() { return historyCommands; }
    public void setHistoryCommands(List<String> historyCommands) { this.historyCommands = historyCommands; }
}

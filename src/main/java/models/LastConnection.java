/*
 * One entry of the connection history: where it went, what kind of connection it was, whether
 * it belongs to a shared vault, the session log it left, if any, and the connection's label.
 */
package models;

import com.server.auditor.ssh.client.models.connections.ConnectionType;

public class LastConnection {

    private final long id;
    private final String host;
    private final Integer port;
    private final ConnectionType connectionType;
    private final boolean sharedVault;
    private final Long sessionLogId;
    private final String logFilePath;
    private final String label;

    public LastConnection(long id, String host, Integer port, ConnectionType connectionType,
                       boolean sharedVault, Long sessionLogId, String logFilePath, String label) {
        this.id = id;
        this.host = host;
        this.port = port;
        this.connectionType = connectionType;
        this.sharedVault = sharedVault;
        this.sessionLogId = sessionLogId;
        this.logFilePath = logFilePath;
        this.label = label;
    }

    public Long getId() { return id; }
    public String getHost() { return host; }
    public Integer getPort() { return port; }
    public ConnectionType getConnectionType() { return connectionType; }
    public boolean isSharedVault() { return sharedVault; }
    public Long getSessionLogId() { return sessionLogId; }
    public String getLogFilePath() { return logFilePath; }
    public String getLabel() { return label; }
}

/*
 * A connection the app has open or can open (the common type of hosts and local shells). So far
 * only held by the session holders; its fields come with the screens that read them.
 */
package com.server.auditor.ssh.client.models.connections;

import com.server.auditor.ssh.client.utils.analytics.Avo;

public class Connection {

    // The members the terminal tabs read and write: the row id, the name shown on the tab, the
    // kind of connection, the colour scheme name and where the connection was started from.
    private long id;
    private String alias;
    private ConnectionType type = ConnectionType.ssh;
    private String colorScheme;
    private Avo.ConnectionOrigin connectionOrigin;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public ConnectionType getType() { return type; }
    public void setType(ConnectionType type) { this.type = type; }
    public String getColorScheme() { return colorScheme; }
    public void setColorScheme(String colorScheme) { this.colorScheme = colorScheme; }
    public Avo.ConnectionOrigin getConnectionOrigin() { return connectionOrigin; }
    public void setConnectionOrigin(Avo.ConnectionOrigin connectionOrigin) { this.connectionOrigin = connectionOrigin; }
}

/*
 * A connection the app has open or can open (the common type of hosts and local shells): its
 * session id, label, address, type, the saved host it came from, its OS icon type and, for SSH, the
 * SSH properties (user, port, host chain, mosh); for a local shell, its local properties.
 */
package com.server.auditor.ssh.client.models.connections;

import com.server.auditor.ssh.client.utils.analytics.Avo;

import com.server.auditor.ssh.client.hostinfo.HostIconUtil;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class Connection {

    private long id;
    private String alias;
    private String host;
    private ConnectionType type = ConnectionType.ssh;
    private Long hostId;
    private SshProperties sshProperties;
    private HostIconUtil.OsModelType osModelType = HostIconUtil.OsModelType.none;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public ConnectionType getType() { return type; }
    public void setType(ConnectionType type) { this.type = type; }
    /** The local id of the saved host this connection was opened from, or null. */
    public Long getHostId() { return hostId; }
    public void setHostId(Long hostId) { this.hostId = hostId; }
    public SshProperties getSshProperties() { return sshProperties; }
    public void setSshProperties(SshProperties sshProperties) { this.sshProperties = sshProperties; }
    public HostIconUtil.OsModelType getOsModelType() { return osModelType; }
    public void setOsModelType(HostIconUtil.OsModelType osModelType) { this.osModelType = osModelType; }

    /** The SSH properties, or empty ones for a connection that has none. */
    public SshProperties getSafeSshProperties() {
        return sshProperties != null ? sshProperties : new SshProperties();
    }

    // Where the connection was started from (a duplicated tab, the tab menu, quick connect).
    private Avo.ConnectionOrigin connectionOrigin;

    public Avo.ConnectionOrigin getConnectionOrigin() { return connectionOrigin; }
    public void setConnectionOrigin(Avo.ConnectionOrigin connectionOrigin) { this.connectionOrigin = connectionOrigin; }

    // The name of the colour scheme this connection's terminal shows, or null for the settings one.
    private String colorScheme;

    public String getColorScheme() { return colorScheme; }
    public void setColorScheme(String colorScheme) { this.colorScheme = colorScheme; }

    // For Telnet, the port.
    private TelnetProperties telnetProperties;

    public TelnetProperties getTelnetProperties() { return telnetProperties; }
    public void setTelnetProperties(TelnetProperties telnetProperties) { this.telnetProperties = telnetProperties; }

    /** The Telnet properties, or empty ones for a connection that has none. */
    public TelnetProperties getSafeTelnetProperties() {
        return telnetProperties != null ? telnetProperties : new TelnetProperties();
    }

    // For a local shell, the shell to run.
    private LocalProperties localProperties;

    public LocalProperties getLocalProperties() { return localProperties; }
    public void setLocalProperties(LocalProperties localProperties) { this.localProperties = localProperties; }
}

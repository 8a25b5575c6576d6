/*
 * A host ready to connect to: its row together with the rows it refers to (group, local, SSH and
 * Telnet configs, the identities and keys they sign in with, the proxy and the startup snippet)
 * and the last interaction with it.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.hostinfo.HostIconUtil;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

/**
 * Joins the host row to the rows it refers to, so code that opens a connection gets everything in
 * one object; each referenced row is null until it is set.
 */
public class Host extends Connection {

    /**
     * The local id, 0 until set; it is a separate field from the session id that Connection keeps.
     */
    private long id;
    /**
     * Starts at -1 rather than 0, so a host whose server id was never set keeps -1 until
     * setIdOnServer is called.
     */
    private long idOnServer = -1;
    private String title;
    private String address;
    private boolean shared;
    private String credentialsMode;
    private GroupDBModel group;
    private LocalConfigDBModel localConfig;
    private SshRemoteConfigDBModel sshConfig;
    private IdentityDBModel sshIdentity;
    private SshKeyDBModel sshKey;
    private ProxyDBModel proxy;
    private IdentityDBModel proxyIdentity;
    private SshKeyDBModel proxyKey;
    private SnippetDBModel startupSnippet;
    private TelnetRemoteConfigDBModel telnetConfig;
    private IdentityDBModel telnetIdentity;
    private HostInteraction interaction;

    /**
     * Leaves every field at its default: idOnServer -1, and type ssh from Connection.
     */
    public Host() {
    }

    /**
     * Sets only the address, which getHost also returns, so this host connects to that address.
     */
    public Host(String address) {
        this.address = address;
    }

    /** A local shell on this device, at [address], named [alias]. */
    public Host(String address, String alias, LocalProperties localProperties) {
        // The address goes into this class's own field, while the alias and local properties go to
        // Connection's fields.
        this.address = address;
        setLocalProperties(localProperties);
        setAlias(alias);
        // Replaces Connection's default type ssh, so this host opens as a local shell.
        setType(ConnectionType.local);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getIdOnServer() { return idOnServer; }
    public void setIdOnServer(long idOnServer) { this.idOnServer = idOnServer; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public boolean isShared() { return shared; }
    public void setShared(boolean shared) { this.shared = shared; }
    public String getCredentialsMode() { return credentialsMode; }
    public void setCredentialsMode(String credentialsMode) { this.credentialsMode = credentialsMode; }
    public GroupDBModel getGroup() { return group; }
    public void setGroup(GroupDBModel group) { this.group = group; }
    public LocalConfigDBModel getLocalConfig() { return localConfig; }
    public void setLocalConfig(LocalConfigDBModel localConfig) { this.localConfig = localConfig; }
    public SshRemoteConfigDBModel getSshConfig() { return sshConfig; }
    public void setSshConfig(SshRemoteConfigDBModel sshConfig) { this.sshConfig = sshConfig; }
    public IdentityDBModel getSshIdentity() { return sshIdentity; }
    public void setSshIdentity(IdentityDBModel sshIdentity) { this.sshIdentity = sshIdentity; }
    public SshKeyDBModel getSshKey() { return sshKey; }
    public void setSshKey(SshKeyDBModel sshKey) { this.sshKey = sshKey; }
    public ProxyDBModel getProxy() { return proxy; }
    public void setProxy(ProxyDBModel proxy) { this.proxy = proxy; }
    public IdentityDBModel getProxyIdentity() { return proxyIdentity; }
    public void setProxyIdentity(IdentityDBModel proxyIdentity) { this.proxyIdentity = proxyIdentity; }
    public SshKeyDBModel getProxyKey() { return proxyKey; }
    public void setProxyKey(SshKeyDBModel proxyKey) { this.proxyKey = proxyKey; }
    public SnippetDBModel getStartupSnippet() { return startupSnippet; }
    public void setStartupSnippet(SnippetDBModel startupSnippet) { this.startupSnippet = startupSnippet; }
    public TelnetRemoteConfigDBModel getTelnetConfig() { return telnetConfig; }
    public void setTelnetConfig(TelnetRemoteConfigDBModel telnetConfig) { this.telnetConfig = telnetConfig; }
    public IdentityDBModel getTelnetIdentity() { return telnetIdentity; }
    public void setTelnetIdentity(IdentityDBModel telnetIdentity) { this.telnetIdentity = telnetIdentity; }
    public HostInteraction getInteraction() { return interaction; }
    public void setInteraction(HostInteraction interaction) { this.interaction = interaction; }

    /**
     * Host has its own field for this value, and its getter and setter override Connection's. So
     * for a Host it starts null, not Connection's none, and Connection's field is not read through
     * these methods.
     */
    private HostIconUtil.OsModelType osModelType;

    public HostIconUtil.OsModelType getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(HostIconUtil.OsModelType osModelType) {
        this.osModelType = osModelType;
    }

    // A host's connection address is its address.
    @Override
    public String getHost() { return address; }
    /**
     * Writes the address field, so setHost and setAddress change the same value, and Connection's
     * own host field is not used for a Host.
     */
    @Override
    public void setHost(String host) { this.address = host; }
}

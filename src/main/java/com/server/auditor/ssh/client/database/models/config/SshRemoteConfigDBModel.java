/*
 * An SSH config row: port, charset, the proxy it goes through and the snippet run at start.
 */
package com.server.auditor.ssh.client.database.models.config;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import com.server.auditor.ssh.client.database.Column;

/**
 * Every column here is a boxed or reference type, so port, charset, proxy id and start-up snippet
 * id all start null, and any of them can stay unset.
 */
public class SshRemoteConfigDBModel extends SyncableModel {

    public static final String TABLE = "ssh_config";

    /**
     * The port is an Integer with no range check in this class.
     */
    @Column("port")
    private Integer port;
    @Column("charset")
    private String charset;
    @Column("proxy_id")
    private Long proxyId;
    /**
     * Uses the same column name, start_up_snippet_id, as the local config model.
     */
    @Column("start_up_snippet_id")
    private Long startupSnippetId;

    public SshRemoteConfigDBModel() {
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public Long getProxyId() {
        return proxyId;
    }

    public void setProxyId(Long proxyId) {
        this.proxyId = proxyId;
    }

    public Long getStartupSnippetId() {
        return startupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        this.startupSnippetId = startupSnippetId;
    }
}

/*
 * A link between a snippet and a host it runs on.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class SnippetHostDBModel extends SyncableModel {

    public static final String TABLE = "snippet_host";

    @Column("snippet_id")
    private Long snippetId;
    @Column("host_id")
    private Long hostId;

    public SnippetHostDBModel() {
    }

    public Long getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(Long snippetId) {
        this.snippetId = snippetId;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public SnippetHostDBModel(Long snippetId, Long hostId) {
        this.snippetId = snippetId;
        this.hostId = hostId;
    }
}

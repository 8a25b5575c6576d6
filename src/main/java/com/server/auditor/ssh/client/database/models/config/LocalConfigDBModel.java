/*
 * A local terminal config row and the snippet run at start.
 */
package com.server.auditor.ssh.client.database.models.config;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import com.server.auditor.ssh.client.database.Column;

public class LocalConfigDBModel extends SyncableModel {

    public static final String TABLE = "local_config";

    /**
     * The start-up snippet id is a nullable Long and starts null.
     */
    @Column("start_up_snippet_id")
    private Long startupSnippetId;

    public LocalConfigDBModel() {
    }

    /**
     * getId returns the inherited local id, which is 0 until one is assigned, and not the server
     * id, which stays -1 until set.
     */
    public long getId() {
        return getIdInDatabase();
    }

    public Long getStartupSnippetId() {
        return startupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        this.startupSnippetId = startupSnippetId;
    }
}

/*
 * A link between a tag and a host.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * No constructor takes the ids, so a new link holds null for both tagId and hostId until each
 * setter runs; the shared flag stays false.
 */
public class TagHostDBModel extends SyncableModel {

    public static final String TABLE = "tag_host";

    @Column("tag_id")
    private Long tagId;
    @Column("host_id")
    private Long hostId;

    public TagHostDBModel() {
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}

/*
 * A group row: its label, parent group, the SSH and Telnet configs its hosts inherit.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class GroupDBModel extends SyncableModel {

    public static final String TABLE = "group_t";

    @Column("label")
    private String title;
    @Column("parent_group_id")
    private Long parentGroupId;
    @Column("ssh_config_id")
    private Long sshConfigId;
    @Column("telnet_config_id")
    private Long telnetConfigId;
    @Column("credentials_mode")
    private String credentialsMode;
    @Column("sharing_mode")
    private String sharingMode;

    public GroupDBModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public String getCredentialsMode() {
        return credentialsMode;
    }

    public void setCredentialsMode(String credentialsMode) {
        this.credentialsMode = credentialsMode;
    }

    public String getSharingMode() {
        return sharingMode;
    }

    public void setSharingMode(String sharingMode) {
        this.sharingMode = sharingMode;
    }

    public GroupDBModel(String title) {
        this.title = title;
    }
}

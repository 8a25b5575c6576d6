/*
 * A host row: its label, address, group and the local, SSH and Telnet configs it uses.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.hostinfo.HostIconUtil;
import com.server.auditor.ssh.client.database.Column;

public class HostDBModel extends SyncableModel {

    public static final String TABLE = "hosts";

    /**
     * The title starts as null while address starts as "". A host built with the no-argument
     * constructor therefore writes NULL for label but an empty string for address.
     */
    @Column("label")
    private String title = null;
    @Column("address")
    private String address = "";
    /**
     * Null is written as SQL NULL and read back as null, since these are Long fields.
     */
    @Column("group_id")
    private Long groupId;
    @Column("local_config_id")
    private Long localConfigId;
    @Column("ssh_config_id")
    private Long sshConfigId;
    @Column("telnet_config_id")
    private Long telnetConfigId;
    @Column("os_name")
    private String osName;
    @Column("credentials_mode")
    private String credentialsMode;
    @Column("sharing_mode")
    private String sharingMode;

    public HostDBModel() {
    }

    public HostDBModel(String title, String address) {
        this.title = title;
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getLocalConfigId() {
        return localConfigId;
    }

    public void setLocalConfigId(Long localConfigId) {
        this.localConfigId = localConfigId;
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

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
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

    private String backspaceType;

    public String getBackspaceType() {
        return backspaceType;
    }

    public void setBackspaceType(String backspaceType) {
        this.backspaceType = backspaceType;
    }

    /** The host's OS icon type, kept by name in the os_name column. */
    public HostIconUtil.OsModelType getOsModelType() {
        // Converts the stored os_name through HostIconUtil.OsModelType.fromName.
        return HostIconUtil.OsModelType.fromName(osName);
    }

    public void setOsModelType(HostIconUtil.OsModelType type) {
        // Stores the enum constant's name, so reading it back through getOsModelType goes through
        // fromName. A null type clears os_name.
        osName = type == null ? null : type.name();
    }

    public boolean hasLocalConfig() {
        // Returns true exactly when a local config id is set, null meaning none.
        return localConfigId != null;
    }
}

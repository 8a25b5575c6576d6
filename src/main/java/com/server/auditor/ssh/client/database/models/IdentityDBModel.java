/*
 * An identity row: a title, username and password, the SSH key and the hardware (biometric) key it signs in with.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

public class IdentityDBModel extends SyncableModel {

    public static final String TABLE = "identity";

    @Column("label")
    private String title = "";
    @Column("username")
    private String username = "";
    @Column("password")
    private String password = "";
    @Column("ssh_key_id")
    private Long sshKeyId;
    @Column("is_visible")
    private boolean visible = true;
    @Column("biometric_key_id")
    private Long biometricKeyId;
    @Column("ssh_id_mode")
    private String sshIdMode;

    public IdentityDBModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Long getBiometricKeyId() {
        return biometricKeyId;
    }

    public void setBiometricKeyId(Long biometricKeyId) {
        this.biometricKeyId = biometricKeyId;
    }

    public String getSshIdMode() {
        return sshIdMode;
    }

    public void setSshIdMode(String sshIdMode) {
        this.sshIdMode = sshIdMode;
    }

    public IdentityDBModel(String username, String password, String title, Long sshKeyId,
                           Long biometricKeyId, boolean visible, String sshIdMode) {
        this.username = username;
        this.password = password;
        this.title = title;
        this.sshKeyId = sshKeyId;
        this.biometricKeyId = biometricKeyId;
        this.visible = visible;
        this.sshIdMode = sshIdMode;
    }
}

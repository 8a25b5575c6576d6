/*
 * An SSH key row: label, key pair, passphrase, type and the alias of a hardware key in the key store.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.database.Column;

/**
 * label and keyType start as empty strings; privateKey, publicKey, passphrase and biometricAlias
 * start null, so code reading a new key gets empty text for the first two and null for the rest.
 */
public class SshKeyDBModel extends SyncableModel {

    public static final String TABLE = "ssh_key";

    @Column("label")
    private String label = "";
    @Column("private_key")
    private String privateKey;
    @Column("public_key")
    private String publicKey;
    /**
     * The passphrase is a String field like the key pair, and nothing in this class changes it on
     * the way in or out.
     */
    @Column("passphrase")
    private String passphrase;
    @Column("key_type")
    private String keyType = "";
    @Column("biometric_alias")
    private String biometricAlias;

    /**
     * A new key is unshared, status changed and server id -1, and getVaultKeyId reports the
     * personal vault until a vault key is set.
     */
    public SshKeyDBModel() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getBiometricAlias() {
        return biometricAlias;
    }

    public void setBiometricAlias(String biometricAlias) {
        this.biometricAlias = biometricAlias;
    }
}

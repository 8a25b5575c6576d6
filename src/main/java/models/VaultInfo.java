/*
 * A vault whose sessions may be logged: its id and the user's role in it.
 */
package models;

public class VaultInfo {

    private final long vaultId;
    private final String role;

    public VaultInfo(long vaultId, String role) {
        this.vaultId = vaultId;
        this.role = role;
    }

    public long getVaultId() {
        return vaultId;
    }

    public String getRole() {
        return role;
    }

    public com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId getVaultKeyId() {
        return new com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId(vaultId);
    }
}

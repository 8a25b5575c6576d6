/*
 * The SshCertificate table: SshCertificateDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;

import java.util.List;

public class SshCertificateDBAdapter extends DbAdapter<SshCertificateDBModel> {

    public SshCertificateDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SshCertificateDBModel.class, SshCertificateDBModel.TABLE);
    }

    public List<SshCertificateDBModel> getCertificatesBySshKeyId(long sshKeyId) {
        // Returns the certificates whose ssh_key_id equals the given key's id, leaving out
        // STATUS_DELETED rows, in _id order. The list is empty when none match.
        return query("ssh_key_id = ? AND status != ?", String.valueOf(sshKeyId), String.valueOf(SshCertificateDBModel.STATUS_DELETED));
    }
}

/*
 * The Identity table: IdentityDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class IdentityDBAdapter extends DbAdapter<IdentityDBModel> {

    public IdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, IdentityDBModel.class, IdentityDBModel.TABLE);
    }

    /** The not-deleted identities that sign in with this SSH key. */
    public List<IdentityDBModel> listItemsBySshKeyId(long sshKeyId) {
        return query("ssh_key_id = ? AND status != ?", String.valueOf(sshKeyId), String.valueOf(SyncableModel.STATUS_DELETED));
    }
}

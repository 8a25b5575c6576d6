/*
 * The SshConfigIdentity table: SshConfigIdentityDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

import java.util.List;

public class SshConfigIdentityDBAdapter extends DbAdapter<SshConfigIdentityDBModel> {

    public SshConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, SshConfigIdentityDBModel.class, SshConfigIdentityDBModel.TABLE);
    }

    public SshConfigIdentityDBModel findItemBySshConfigId(long sshConfigId) {
        // Returns the lowest-_id not-deleted row for this config. Returns null if there is none,
        // and ignores any further matches.
        return first(query("ssh_config_id = ? AND status != ?", String.valueOf(sshConfigId), String.valueOf(SshConfigIdentityDBModel.STATUS_DELETED)));
    }

    public List<SshConfigIdentityDBModel> listItemsByIdentityId(long identityId) {
        // Returns every not-deleted row that links this identity, in _id order, or an empty list.
        return query("identity_id = ? AND status != ?", String.valueOf(identityId), String.valueOf(SshConfigIdentityDBModel.STATUS_DELETED));
    }
}

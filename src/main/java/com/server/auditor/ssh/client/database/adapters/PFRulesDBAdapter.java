/*
 * The Rule table: RuleDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class PFRulesDBAdapter extends DbAdapter<RuleDBModel> {

    public PFRulesDBAdapter(SQLiteOpenHelper helper) {
        super(helper, RuleDBModel.class, RuleDBModel.TABLE);
    }

    /** The not-deleted rules that run on this host. */
    public List<RuleDBModel> getRulesUsesHost(long hostId) {
        return query("host_id = ? AND status != ?", String.valueOf(hostId), String.valueOf(SyncableModel.STATUS_DELETED));
    }
}

/*
 * The MultiKey table: MultiKeyDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

import java.util.List;

public class MultiKeyDBAdapter extends DbAdapter<MultiKeyDBModel> {

    public MultiKeyDBAdapter(SQLiteOpenHelper helper) {
        super(helper, MultiKeyDBModel.class, MultiKeyDBModel.TABLE);
    }

    /** The not-deleted multi-keys of one team, by name. */
    public List<MultiKeyDBModel> getItemsForBaseAdapter(String teamName) {
        return query("name = ? AND status != ?", teamName, String.valueOf(MultiKeyDBModel.STATUS_DELETED));
    }
}

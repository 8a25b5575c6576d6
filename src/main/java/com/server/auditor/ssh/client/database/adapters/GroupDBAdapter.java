/*
 * The Group table: GroupDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * Binds the base adapter to GroupDBModel and its table, so all inherited reads and writes work on
 * group rows.
 */
public class GroupDBAdapter extends DbAdapter<GroupDBModel> {

    public GroupDBAdapter(SQLiteOpenHelper helper) {
        super(helper, GroupDBModel.class, GroupDBModel.TABLE);
    }
}

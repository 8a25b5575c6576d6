/*
 * The TagHost table: TagHostDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TagHostDBModel;

public class TagHostDBAdapter extends DbAdapter<TagHostDBModel> {

    public TagHostDBAdapter(SQLiteOpenHelper helper) {
        // Binds the base adapter to TagHostDBModel and its table, so the inherited methods work on
        // those rows.
        super(helper, TagHostDBModel.class, TagHostDBModel.TABLE);
    }
}

/*
 * The Tag table: TagDBModel rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagDBAdapter extends DbAdapter<TagDBModel> {

    public TagDBAdapter(SQLiteOpenHelper helper) {
        // Binds the base adapter to TagDBModel and its table, so the inherited methods work on
        // tags.
        super(helper, TagDBModel.class, TagDBModel.TABLE);
    }
}

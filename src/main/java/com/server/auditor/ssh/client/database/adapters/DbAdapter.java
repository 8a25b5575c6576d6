/*
 * The base of the DB adapters: reads and writes the rows of one table as models, through the
 * model fields marked with @Column. Deleted rows (status 2, waiting for upload) stay in the table
 * until synced and are left out of the "not deleted" lists. Also keeps the table's update-failed
 * mark, set when a sync could not apply the server's data to it.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class DbAdapter<M extends SyncableModel> {

    private final SQLiteOpenHelper helper;
    private final Class<M> type;
    private final String table;
    private final List<Field> fields = new ArrayList<>();

    protected DbAdapter(SQLiteOpenHelper helper, Class<M> type, String table) {
        this.helper = helper;
        this.type = type;
        this.table = table;
        // Walks up from the model class to just below Object. This maps @Column fields inherited
        // from SyncableModel along with the model's own fields.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public String getTableName() {
        return table;
    }

    /**
     * Each call asks the helper for the writable database, and every read and write in the
     * adapters goes through it.
     */
    protected SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Rows matching a where clause (null for all), in local id order. */
    public List<M> getItemList(String where) {
        return query(where);
    }

    /**
     * Keeps only rows whose status column differs from STATUS_DELETED. Rows deleted with
     * removeItemByLocalId are gone from the table entirely, so they cannot appear here either.
     */
    public List<M> getItemListWhichNotDeleted() {
        return query("status != ?", String.valueOf(SyncableModel.STATUS_DELETED));
    }

    public M getItemByLocalId(long localId) {
        // Returns null when no row has this local id.
        return first(query("_id = ?", String.valueOf(localId)));
    }

    public M getItemByRemoteId(long remoteId) {
        return first(query("id_on_server = ?", String.valueOf(remoteId)));
    }

    /** Inserts the model as a new row and gives it the row's local id. */
    public long add(M model) {
        ContentValues values = toValues(model);
        // The _id value is dropped so that SQLite assigns a fresh row id, whatever id the model
        // holds. insertOrThrow throws on failure instead of returning -1, so only a real id
        // reaches setIdInDatabase.
        values.remove("_id");
        long id = db().insertOrThrow(table, null, values);
        model.setIdInDatabase(id);
        return id;
    }

    public int editByLocalId(long localId, M model) {
        ContentValues values = toValues(model);
        // The _id value is dropped so the row keeps its id. The call returns the number of rows
        // changed, which is 0 when no row has localId.
        values.remove("_id");
        return db().update(table, values, "_id = ?", new String[]{String.valueOf(localId)});
    }

    public int removeItemByLocalId(long localId) {
        // Removes the row itself, rather than setting its status. Returns the number of rows
        // deleted.
        return db().delete(table, "_id = ?", new String[]{String.valueOf(localId)});
    }

    public void markTableAsUpdateFailed(boolean failed) {
        ContentValues values = new ContentValues();
        values.put("table_name", table);
        values.put("update_failed", failed);
        // With CONFLICT_REPLACE, any row that clashes with this one on a unique constraint is
        // deleted, and this one is inserted in its place.
        db().insertWithOnConflict("table_update_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isTableUpdateFailed() {
        try (Cursor cursor = db().query("table_update_state", new String[]{"update_failed"},
                "table_name = ?", new String[]{table}, null, null, null)) {
            // Returns false when the table has no state row. A stored true is read back as a
            // nonzero integer.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        }
    }

    protected List<M> query(String selection, String... args) {
        List<M> items = new ArrayList<>();
        // With no arguments, selectionArgs is passed as null, and a null selection returns every
        // row. Results are always ordered by _id.
        try (Cursor cursor = db().query(table, null, selection, args.length == 0 ? null : args,
                null, null, "_id")) {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        }
        return items;
    }

    protected static <T> T first(List<T> items) {
        // Returns null for an empty list, which is how the single-row lookups report "not found".
        return items.isEmpty() ? null : items.get(0);
    }

    private M fromCursor(Cursor cursor) {
        try {
            // The model needs a no-argument constructor. Any reflection failure here is rethrown
            // as IllegalStateException.
            M model = type.getDeclaredConstructor().newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).value());
                // A field whose column is absent from the cursor is skipped, so it keeps the value
                // set by the model's initializer.
                if (index < 0) continue;
                Class<?> t = field.getType();
                // On SQL NULL, object fields are set to null, while primitive fields keep their
                // initializer value. For example, IdentityDBModel's visible stays true when
                // is_visible is NULL.
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) field.set(model, null);
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Booleans are stored as integers, so any nonzero value reads as true.
                    field.set(model, cursor.getInt(index) != 0);
                } else {
                    // Any other field type is read as text.
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read a " + type.getSimpleName(), e);
        }
    }

    private ContentValues toValues(M model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String column = field.getAnnotation(Column.class).value();
                Object value = field.get(model);
                // A null field writes SQL NULL, so clearing a field in the model clears its column
                // on edit.
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value);
                } else {
                    // Values that are not Long, Integer or Boolean are stored through toString.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Rows matching a selection whose values are passed as arguments, in local id order. */
    public List<M> getItemListWhere(String selection, String... args) {
        // Each ? in the selection is filled from args in order. For example, ("label = ? AND
        // status != ?", "a", "2") matches label "a" with any status except 2.
        return query(selection, args);
    }
}

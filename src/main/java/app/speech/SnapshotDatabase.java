/*
 * Local snapshots in SQLite: one table of id and value. A local id is "local." and two or more
 * dot-separated segments; a primary id is "local.primary." and one segment.
 */
package app.speech;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

import kotlin.text.Regex;

public final class SnapshotDatabase extends SQLiteOpenHelper {
    public static final Regex localIdPattern = new Regex("local(\\.[A-Za-z0-9_-]+){2,}");
    public static final Regex primaryIdPattern = new Regex("local\\.primary\\.[A-Za-z0-9_-]+");

    public SnapshotDatabase(Context context) {
        super(context, "snapshots.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE snapshots (id TEXT PRIMARY KEY NOT NULL, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String loadSnapshot(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM snapshots WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Stores value under id and each record under its key, and deletes removeProfile, in one transaction. */
    public void saveSnapshots(String id, String value, String removeProfile, Map records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            store(db, id, value);
            for (Object entry : records.entrySet()) {
                store(db, (String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
            }
            if (removeProfile != null) {
                db.delete("snapshots", "id = ?", new String[]{removeProfile});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void store(SQLiteDatabase db, String id, String value) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("value", value);
        db.insertWithOnConflict("snapshots", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

/*
 * Opens or creates rssfeed.db, which holds a channels table and an entries table. An upgrade from
 * version 1 to 2 adds the media_link column; any other upgrade drops both tables, deletes the
 * external cache files and recreates the schema. Each construction also opens the database
 * writable and trims every channel with more than 200 entries down to its 100 newest by pubdate.
 * The file named in an entry's _data column is deleted before its row.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

/**
 * SQLiteOpenHelper class that creates the database and upgrades it.
 */
final class RssFeedDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and any step other
     * than 1 to 2 discards all stored data.
     */
    private final static int DATABASE_VERSION = 2;
    
    RssFeedDatabaseHelper(Context context) {
        super(context, "rssfeed.db", null, DATABASE_VERSION);
        // getWritableDatabase inside trimOldEntries runs onCreate or onUpgrade first, so trimming
        // always sees the current schema. It runs on whichever thread constructs the helper.
        trimOldEntries();
    }
    
    private static void deleteCachedFiles() {
        // Remove cached files
        File cacheDir = new File(Environment.getExternalStorageDirectory() + 
                "/Android/data/com.mivorio.dev19570.app143270/cache");
        // isDirectory is false when the folder or the storage is absent, and then nothing is
        // deleted. Only direct children are removed.
        if (cacheDir.isDirectory()) {
            String[] children = cacheDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(cacheDir, children[i]).delete();
            }
        }
    }
    
    private void trimOldEntries() {
        // Remove old entries
        SQLiteDatabase db = getWritableDatabase();
        Cursor channels = db.rawQuery("SELECT * FROM rssfeed_channel", null);
        Cursor entriesToDelete = null;
        if (channels != null && channels.moveToFirst()) {
            do {
                // Column 0 of SELECT * is _id, the first column in the create statement.
                long channelId = channels.getLong(0);
                SQLiteStatement st = db.compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + channelId);
                long entryCount = st.simpleQueryForLong();
                st.close();
                // The threshold of 200 differs from the 100 kept, so trimming happens in bursts. A
                // channel at 201 entries drops to 100, and nothing more is deleted until it passes
                // 200 again.
                if (entryCount > 200) {
                    // Only the most recent cursor stays open across channels; the previous one is
                    // closed before it is replaced.
                    if (entriesToDelete != null) {
                        entriesToDelete.close();
                    }
                    // In SQLite, LIMIT -1 means no limit, so OFFSET 100 selects every entry after
                    // the 100 newest. pubdate is TEXT, so the ordering is by string value.
                    entriesToDelete = db.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( " +
                            "SELECT _id FROM rssfeed_entry WHERE channel_id=" +
                            channelId + " " +
                            "ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
                    if (entriesToDelete.moveToFirst()) {
                        do {
                            // The files listed in _data are deleted before their rows, because
                            // afterwards the paths could no longer be read.
                            int pathColIndex = entriesToDelete.getColumnIndex("_data"); 
                            if (pathColIndex != -1 && !entriesToDelete.isNull(pathColIndex)) {
                                String path = entriesToDelete.getString(pathColIndex);
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } while (entriesToDelete.moveToNext());
                    }
                    // This uses the same subquery as the select above, so it deletes exactly the
                    // rows whose files were just removed.
                    db.execSQL("DELETE FROM rssfeed_entry WHERE _id in( " +
                            "SELECT _id FROM rssfeed_entry WHERE channel_id=" +
                            channelId + " " +
                            "ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
                }
            } while (channels.moveToNext());
        }
        if (channels != null) {
            channels.close();
        }
        if (entriesToDelete != null) {
            entriesToDelete.close();
        }
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Create the channels table
        db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
    
        // Create the entries table; media_link was added in version 2
        db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,media_link TEXT,_data TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Java assertions run only when enabled, so this check does not stop an unexpected
        // newVersion at runtime.
        assert newVersion == DATABASE_VERSION;
        if (oldVersion == 1 && newVersion == 2) {
            // Add the new column
            try {
                // Any SQLException, for example from a column that already exists, is ignored and
                // the upgrade still completes.
                db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
            } catch (SQLException e) {
            }
        } else{
            // else clear and recreate
            db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
            db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
            deleteCachedFiles();
            onCreate(db);
        }
    }    
    
}

/*
 * Opens historical_ops.db at schema version 1 with the app context and creates the op-use table on
 * first open.
 */
package rikka.appops;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of recorded op uses (table historical_ops), kept by AppOpsHistoryStore.
 */
public final class HistoryDatabaseHelper extends SQLiteOpenHelper {

    public final SQLiteDatabase database;

    public HistoryDatabaseHelper() {
        super(AppContext.get(), "historical_ops.db", null, 1);
        // Opening in the constructor runs onCreate at once on a fresh install and fails here if
        // the database can't be opened for writing.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every insert must supply flags, which has no default; tag is the only nullable column.
        db.execSQL("CREATE TABLE historical_ops (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL, "
                + "package_name TEXT NOT NULL, uid INTEGER NOT NULL, op TEXT NOT NULL, mode TEXT NOT NULL, "
                + "duration INTEGER NOT NULL, flags INTEGER NOT NULL, tag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

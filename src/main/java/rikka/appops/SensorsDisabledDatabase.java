package rikka.appops;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The uids whose sensors are turned off (table sensors_disabled), kept by the remote service so it
 * can set them idle again when it starts.
 */
public final class SensorsDisabledDatabase extends SQLiteOpenHelper {

    public final SQLiteDatabase db;
    public final SQLiteStatement insertStatement;

    public SensorsDisabledDatabase() {
        super(AppContext.get(), "sensors_disabled.db", null, 1);
        db = getWritableDatabase();
        insertStatement = db.compileStatement("INSERT OR REPLACE INTO sensors_disabled (uid, package_name) VALUES (?, ?)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sensors_disabled (uid INTEGER PRIMARY KEY, package_name TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

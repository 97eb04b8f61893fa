/*
 * Handles SQLite corruption reports by writing a warning to the log and doing nothing else to the
 * database.
 */
package rikka.appops;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class DatabaseCorruptionHandler implements DatabaseErrorHandler {
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        Log.w("AppOpsRemoteDatabase", "database corrupted");
    }
}

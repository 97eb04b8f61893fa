/*
 * A Room shared statement that deletes every row of latest_version_info; the compiled statement is
 * reused across calls.
 */
package rikka.appops;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LatestVersionDeleteQuery extends SharedSQLiteStatement {
    @Override
    public String createQuery() {
        return "DELETE FROM latest_version_info";
    }

    protected LatestVersionDeleteQuery(RoomDatabase database) {
        super(database);
    }
}

/*
 * Room shared statement whose query removes every row of the last_ops table, letting Room reuse
 * one compiled statement.
 */
package rikka.appops;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteLastOpsQuery extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM last_ops";
    }

    protected DeleteLastOpsQuery(RoomDatabase database) {
        super(database);
    }
}

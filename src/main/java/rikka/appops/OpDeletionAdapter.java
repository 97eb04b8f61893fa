/*
 * Room statement, reused between calls, that deletes every last_ops row of one package and user;
 * bind the package first, then the user.
 */
package rikka.appops;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class OpDeletionAdapter extends SharedSQLiteStatement {

    public OpDeletionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM last_ops WHERE package = ? AND user = ?";
    }
}

/*
 * Room insertion adapter for the last_ignore_ops table: createQuery supplies an INSERT OR REPLACE
 * statement, and bind fills its three placeholders from an IgnoredOp's package, user and op.
 */
package rikka.appops;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LastIgnoreOpsInsertAdapter extends EntityInsertionAdapter<IgnoredOp> {

    public LastIgnoreOpsInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, IgnoredOp ignoredOp) {
        // Placeholder indexes are 1-based and follow the column order in createQuery; null strings
        // are bound as SQL NULL rather than passed to bindString.
        if (ignoredOp.packageName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, ignoredOp.packageName);
        }
        statement.bindLong(2, ignoredOp.user);
        if (ignoredOp.op == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, ignoredOp.op);
        }
    }

    @Override
    public final String createQuery() {
        // OR REPLACE makes a row that collides on a unique key overwrite the old row instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `last_ignore_ops` (`package`,`user`,`op`) VALUES (?,?,?)";
    }
}

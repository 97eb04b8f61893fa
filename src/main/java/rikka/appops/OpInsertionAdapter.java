/*
 * Room insert of an OpRow into last_ops: bind maps the row's fields to the four placeholders in
 * column order.
 */
package rikka.appops;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class OpInsertionAdapter extends EntityInsertionAdapter<OpRow> {

    public OpInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // OR REPLACE makes a row that clashes with an existing key replace it instead of failing
        // the insert.
        return "INSERT OR REPLACE INTO `last_ops` (`package`,`user`,`op`,`mode`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, OpRow row) {
        statement.bindString(1, row.packageName);
        statement.bindLong(2, row.user);
        statement.bindString(3, row.op);
        statement.bindString(4, row.mode);
    }
}

/*
 * Room data-access object over the last_ignore_ops table, whose rows hold a package, a user and an
 * op. Reads go through a pooled RoomSQLiteQuery and map each cursor row into an IgnoredOp. Writes
 * use the insert adapter or one of two reusable SharedSQLiteStatement deletes, each wrapped in its
 * own transaction. Every method except replaceAll asserts that it runs off the main thread.
 * replaceAll runs the base class's routine inside one transaction, so its steps commit or roll
 * back together.
 */
package rikka.appops;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

public final class LastIgnoreOpsDao extends BaseIgnoredOpsDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<IgnoredOp> insertAdapter;
    public final SharedSQLiteStatement deleteAdapter;
    public final SharedSQLiteStatement updateAdapter;

    public LastIgnoreOpsDao(RoomDatabase database) {
        this.database = database;

        // Insert adapter for IgnoredOp rows; its SQL lives in LastIgnoreOpsInsertAdapter.
        insertAdapter = new LastIgnoreOpsInsertAdapter(database);
        // Removes a single row that matches package, user and op, bound as parameters 1, 2 and 3
        // in that order.
        deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM last_ignore_ops WHERE package = ? AND user = ? AND op = ?";
            }
        };
        // Removes every row for one package and user, whatever the op.
        updateAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM last_ignore_ops WHERE package = ? AND user = ?";
            }
        };
    }

    @Override
    public final ArrayList<IgnoredOp> queryIgnoredOps(int userId, String pkg) {
        // Pooled query with two parameters; it must be released after use, which the finally block
        // does even when mapping throws.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM last_ignore_ops WHERE package = ? AND user = ?", 2);
        // A null package binds SQL NULL, and NULL never matches under '=', so the query then
        // returns no rows.
        if (pkg == null) statement.bindNull(1);
        else statement.bindString(1, pkg);

        statement.bindLong(2, userId);
        database.assertNotMainThread();
        Cursor cursor = database.query(statement, null);

        ArrayList<IgnoredOp> ops;
        try {
            // Columns are looked up by name once, before the loop, so mapping does not depend on
            // the table's column order; a missing column throws IllegalArgumentException.
            int columnIndex0 = cursor.getColumnIndexOrThrow("package");
            int columnIndex1 = cursor.getColumnIndexOrThrow("user");
            int columnIndex2 = cursor.getColumnIndexOrThrow("op");
            // Sizing the list to the row count avoids growth while rows are added.
            ops = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                String pkgs;
                if (cursor.isNull(columnIndex0)) {
                    pkgs = null;
                } else {
                    pkgs = cursor.getString(columnIndex0);
                }

                int id = cursor.getInt(columnIndex1);
                String op;
                if (cursor.isNull(columnIndex2)) {
                    op = null;
                } else {
                    op = cursor.getString(columnIndex2);
                }

                // The constructor takes user first, then package, then op, unlike the table's
                // column order.
                ops.add(new IgnoredOp(id, pkgs, op));
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return ops;
    }

    @Override
    public final void insertOp(int id, String pkg, String op) {
        database.assertNotMainThread();
        // Reuses one compiled statement, which must go back through release so that later calls
        // can acquire it again.
        SupportSQLiteStatement statement = deleteAdapter.acquire();

        if (pkg == null) statement.bindNull(1);
        else statement.bindString(1, pkg);

        statement.bindLong(2, id);
        statement.bindString(3, op);
        // The delete commits only if setTransactionSuccessful is reached; if it throws,
        // endTransaction rolls it back.
        database.beginTransaction();

        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAdapter.release(statement);
        }

    }

    @Override
    public final void replaceAll(String pkg, int userId, ArrayList<String> relativeIgnoredOps) {
        database.beginTransaction();
        try {
            // Every write the base implementation makes joins this transaction, so a failure
            // partway leaves the table as it was.
            super.replaceAll(pkg, userId, relativeIgnoredOps);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void insert(IgnoredOp op) {
        database.assertNotMainThread();
        // The adapter's insert commits only if it returns normally; an exception rolls it back in
        // endTransaction.
        database.beginTransaction();
        try {
            insertAdapter.insert(op);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void delete(int userId, String pkg) {
        database.assertNotMainThread();
        // Shares the acquire, bind, execute and release order of insertOp, but matches only
        // package and user.
        SupportSQLiteStatement statement = updateAdapter.acquire();
        if (pkg == null) statement.bindNull(1);
        else statement.bindString(1, pkg);

        statement.bindLong(2, userId);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateAdapter.release(statement);
        }

    }

}

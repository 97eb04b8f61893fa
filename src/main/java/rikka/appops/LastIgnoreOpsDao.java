package rikka.appops;

import android.database.Cursor;

import java.util.ArrayList;

import rikka.appops.database.AppOpsDatabase;

/**
 * Each write runs inside a database transaction.
 */
public final class LastIgnoreOpsDao extends BaseIgnoredOpsDao {
    public final BaseDatabase database;
    public final LastIgnoreOpsInsertAdapter insertAdapter;
    public final LastIgnoreOpsDeleteQuery deleteAdapter;
    public final UpdateAdapter updateAdapter;

    public LastIgnoreOpsDao(AppOpsDatabase database) {
        this.database = database;

        insertAdapter = new LastIgnoreOpsInsertAdapter(database);
        deleteAdapter = new LastIgnoreOpsDeleteQuery(database);
        updateAdapter = new UpdateAdapter(database);
        new ClearStatement(database);
    }

    @Override
    public final ArrayList queryIgnoredOps(int userId, String pkg) {
        // 2 is the argument count and placeholders are 1-based. A null package is bound as NULL,
        // which package = ? never matches in SQL.
        SqlQuery statement = SqlQuery.acquire(2, "SELECT * FROM last_ignore_ops WHERE package = ? AND user = ?");
        if (pkg == null) statement.bindNull(1);
        else statement.bindString(1, pkg);

        statement.bindLong(2, userId);
        database.assertNotMainThread();
        // The cursor and pooled statement are released in finally, even if reading a row throws.
        Cursor cursor = database.query(statement, null);

        ArrayList<IgnoredOp> ops;
        try {
            int columnIndex0 = ArrayUtils.getColumnIndex(cursor, "package");
            int columnIndex1 = ArrayUtils.getColumnIndex(cursor, "user");
            int columnIndex2 = ArrayUtils.getColumnIndex(cursor, "op");
            ops = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                String pkgs;
                // NULL columns become null fields of IgnoredOp.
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
        // The pooled statement goes back to its adapter in finally, after the transaction has
        // ended.
        SharedStatement statement = deleteAdapter.acquire();

        if (pkg == null) statement.bindNull(1);
        else statement.bindString(1, pkg);

        statement.bindLong(2, id);
        statement.bindString(3, op);
        database.beginTransaction();

        try {
            statement.getFlags();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAdapter.release(statement);
        }

    }

    @Override
    public final void replaceAll(String pkg, int userId, ArrayList relativeIgnoredOps) {
        database.beginTransaction();
        try {
            super.replaceAll(pkg, userId, relativeIgnoredOps);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void insert(IgnoredOp op) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            LastIgnoreOpsInsertAdapter adapter = insertAdapter;
            SharedStatement statement = adapter.acquire();
            try {
                adapter.bindStatement(statement, op);
                statement.getTimestamp();
            } finally {
                adapter.release(statement);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void delete(int userId, String pkg) {
        database.assertNotMainThread();
        // Binds package first, then user; a null package binds NULL.
        SharedStatement statement = updateAdapter.acquire();
        if (pkg == null) statement.bindNull(1);
        else statement.bindString(1, pkg);

        statement.bindLong(2, userId);
        database.beginTransaction();
        try {
            statement.getFlags();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateAdapter.release(statement);
        }

    }

}

/*
 * Room data access for the last_ops table, whose rows carry package, user, op and mode.
 * Single-statement methods bind their parameters as package first and user second, run the
 * statement on a worker thread, and hand the statement back when done. insert, setMode and
 * getPackageOps wrap the superclass versions in one transaction, so the several statements those
 * versions issue commit together or not at all.
 */
package rikka.appops;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.app.OpEntryCompat;
import rikka.appops.database.AppOpsDatabase;

public final class AppOpsDaoImpl extends HelpEntityDao {
    public final RoomDatabase database;
    public final OpInsertionAdapter insertionAdapter;
    public final OpDeletionAdapter deletionAdapter;
    
    public AppOpsDaoImpl(AppOpsDatabase database) {
        this.database = database;
        // Each adapter wraps one reusable statement; acquire and release must be paired, as the
        // methods below do in finally blocks.
        this.insertionAdapter = new OpInsertionAdapter(database);
        this.deletionAdapter = new OpDeletionAdapter(database);
        new DeleteLastOpsQuery(database);
    }

    @Override
    public final void deleteOp(int userId, String packageName) {
        RoomDatabase db = this.database;
        // Room throws here when called on the main thread, before any statement is bound or run.
        db.assertNotMainThread();
        SharedSQLiteStatement sharedStatement = this.deletionAdapter;
        SupportSQLiteStatement acquire = sharedStatement.acquire();
        if (packageName == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, packageName);
        }
        // Parameter 2 is the user id; parameter 1 is the package, bound as SQL NULL when
        // packageName is null.
        acquire.bindLong(2, userId);
        db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The statement is released even when the delete throws, so the next deleteOp can
            // acquire it again.
            sharedStatement.release(acquire);
        }
    }

    @Override
    public final void insertAll(ArrayList items) {
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            OpInsertionAdapter adapter = this.insertionAdapter;
            SupportSQLiteStatement statement = adapter.acquire();
            // One compiled statement serves every row: bind overwrites the previous row's values
            // before each executeInsert.
            try {
                for (Object item : items) {
                    adapter.bind(statement, (OpRow) item);
                    statement.executeInsert();
                }
            } finally {
                adapter.release(statement);
            }
            // Reached only when every insert succeeded; if any throws, endTransaction rolls back,
            // so no rows of the batch are kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final ArrayList getOps(int userId, String packageName) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM last_ops WHERE package = ? AND user = ?", 2);
        // In SQL, package = NULL never matches, so a null packageName yields an empty list.
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        query.bindLong(2, userId);
        
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query, null);
        
        try {
            // Columns are located by name once, before the loop, so the order that SELECT *
            // returns them in does not matter.
            int packageIdx = ArrayUtils.columnIndex(cursor, "package");
            int userIdx = ArrayUtils.columnIndex(cursor, "user");
            int opIdx = ArrayUtils.columnIndex(cursor, "op");
            int modeIdx = ArrayUtils.columnIndex(cursor, "mode");
            
            ArrayList result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String pkg = cursor.isNull(packageIdx) ? null : cursor.getString(packageIdx);
                int user = cursor.getInt(userIdx);
                String op = cursor.isNull(opIdx) ? null : cursor.getString(opIdx);
                String mode = cursor.isNull(modeIdx) ? null : cursor.getString(modeIdx);
                // The OpRow constructor takes user first, then package, op and mode, which differs
                // from the column order read above.
                result.add(new OpRow(user, pkg, op, mode));
            }
            return result;
        } finally {
            cursor.close();
            // The cursor is closed first, then the query object is released, on both the normal
            // and the exception path.
            query.release();
        }
    }

    @Override
    public final void insert(PackageOps packageOps) {
        RoomDatabase db = this.database;
        // Unlike the methods above, these three do not assert the thread themselves before
        // beginning the transaction.
        db.beginTransaction();
        try {
            super.insert(packageOps);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void setMode(String packageName, int userId, List<? extends OpEntryCompat> modes) {
        RoomDatabase db = this.database;
        db.beginTransaction();
        try {
            super.setMode(packageName, userId, modes);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final ArrayList getPackageOps(int userId, String packageName) {
        RoomDatabase db = this.database;
        db.beginTransaction();
        try {
            // The result is captured before commit; if super throws, setTransactionSuccessful is
            // skipped and the transaction rolls back.
            ArrayList result = super.getPackageOps(userId, packageName);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Adapts a CursorQuery function to SQLiteDatabase.CursorFactory: SQLite builds each cursor by
 * passing the database, driver, edit table and query unchanged to that function.
 */
package rikka.appops;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public final class CursorFactoryAdapter implements SQLiteDatabase.CursorFactory {

    public final CursorQuery delegate;

    public CursorFactoryAdapter(SqliteDatabaseWrapper.QueryCursorFunction delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase db,
                                  SQLiteCursorDriver masterQuery, String editTable,
                                  SQLiteQuery query) {
        // Whatever the delegate returns is handed to SQLite as is.
        return delegate.query(db, masterQuery, editTable, query);
    }
}

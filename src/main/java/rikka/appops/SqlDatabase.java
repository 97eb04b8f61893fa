/*
 * Closeable database interface. Queries return Cursors, optionally cancellable through a
 * CancellationSignal. Transactions are bracketed by beginTransaction and endTransaction.
 * compileStatement turns SQL text into a TimedSource.
 */
package rikka.appops;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;

import java.io.Closeable;

/**
 * Database abstraction for running queries, transactions and statements.
 */
public interface SqlDatabase extends Closeable {
    boolean isOpen();

    Cursor query(SqlQuery query);

    boolean inTransaction();

    Cursor queryWithSignal(SqlQuery query, CancellationSignal cancellationSignal);

    void beginTransaction();

    void endTransaction();

    void execSQL(String nutInTransaction) throws SQLException;

    boolean isWriteAheadLoggingEnabled();

    void enableWriteAheadLogging();

    void disableWriteAheadLogging();

    TimedSource compileStatement(String nutQuery);
}

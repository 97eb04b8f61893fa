package rikka.appops;

import android.database.sqlite.SQLiteStatement;

/**
 * Adapts an SQLiteStatement to TimedSource, where each getter runs the statement again instead of
 * reading a stored value.
 */
public final class StatementWrapper extends SQLiteProgramWrapper implements TimedSource {
    public final SQLiteStatement statement;

    public StatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long getTimestamp() {
        // executeInsert returns the new row ID, or -1 if no row was inserted.
        return statement.executeInsert();
    }

    @Override
    public int getFlags() {
        // executeUpdateDelete returns the number of rows the UPDATE or DELETE changed.
        return statement.executeUpdateDelete();
    }
}

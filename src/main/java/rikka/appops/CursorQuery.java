/*
 * Declares a four-argument query that returns an SQLiteCursor, alongside the Function<R> contract
 * it extends.
 */
package rikka.appops;

import android.database.sqlite.SQLiteCursor;

public interface CursorQuery<P1, P2, P3, P4, R> extends Function<R> {
    SQLiteCursor query(Object p1, Object p2, Object p3, Object p4);
}

/*
 * Adapts an SQLiteProgram to the SQLiteBinder interface by forwarding each bind and close call,
 * passing indexes through unchanged; SQLiteProgram numbers its bind arguments from 1.
 */
package rikka.appops;

import android.database.sqlite.SQLiteProgram;

public class SQLiteProgramWrapper implements SQLiteBinder {
    public final SQLiteProgram program;

    public SQLiteProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public final void close() {
        program.close();
    }

    @Override
    public final void bindBlob(int i, byte[] bytes) {
        program.bindBlob(i, bytes);
    }

    @Override
    public final void bindDouble(double v, int i) {
        program.bindDouble(i, v);
    }

    @Override
    public final void bindLong(int i, long l) {
        program.bindLong(i, l);
    }

    @Override
    public final void bindString(int i, String s) {
        program.bindString(i, s);
    }

    @Override
    public final void bindNull(int i) {
        program.bindNull(i);
    }
}

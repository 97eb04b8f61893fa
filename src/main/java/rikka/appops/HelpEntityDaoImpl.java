/*
 * Stores help entries in a Room database through hand-written SQL. addEntries inserts or replaces
 * rows through an insertion adapter, refresh deletes every row through a shared statement, and
 * findEntry and getEntries read rows back through one query helper that maps columns onto
 * HelpEntry fields. Text fields pass through TextConverter.convert on the way in and
 * TextConverter.revert on the way out, so the two must stay paired.
 */
package rikka.appops;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

/**
 * The help entries last loaded from the backend, in the help_entities table.
 */
public final class HelpEntityDaoImpl extends OpEntryStore {

    private final RoomDatabase database;
    private final EntityInsertionAdapter<HelpEntry> insertionAdapter;
    private final SharedSQLiteStatement deleteAll;

    public HelpEntityDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<HelpEntry>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an entry that clashes with an existing row's key overwrite that
                // row instead of failing the whole insert.
                return "INSERT OR REPLACE INTO `help_entities` (`order`,`id`,`title`,`summary`,`content`,`hide_from_list`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HelpEntry entry) {
                // Bind indexes start at 1 and follow the column order in the query above: order,
                // id, title, summary, content, hide_from_list.
                statement.bindLong(1, entry.position);
                statement.bindString(2, entry.entryId);
                bindText(statement, 3, TextConverter.convert(entry.title));
                bindText(statement, 4, TextConverter.convert(entry.summary));
                bindText(statement, 5, TextConverter.convert(entry.content));
                // The boolean is stored as 1 or 0, and query reads any nonzero value back as true.
                statement.bindLong(6, entry.hideFromList ? 1 : 0);
            }
        };
        this.deleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM help_entities";
            }
        };
    }

    /**
     * Converted text may be null, and such a value is bound with bindNull so it is stored as SQL
     * NULL.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void addEntries(HelpEntry... entries) {
        insertionAdapter.insert(entries);
    }

    @Override
    public HelpEntry findEntry(String id) {
        // An unknown id gives an empty list and so null; if several rows matched, the first one
        // returned wins.
        ArrayList<HelpEntry> entries = query("SELECT * FROM help_entities WHERE id = ?", id);
        return entries.isEmpty() ? null : entries.get(0);
    }

    @Override
    public ArrayList getEntries() {
        // order is backquoted because ORDER is an SQL keyword.
        return query("SELECT * FROM help_entities ORDER BY `order`");
    }

    @Override
    public void refresh() {
        // The shared statement is acquired before the delete and released in finally, even if the
        // delete throws, so it can be handed out again.
        SupportSQLiteStatement statement = deleteAll.acquire();
        try {
            statement.executeUpdateDelete();
        } finally {
            deleteAll.release(statement);
        }
    }

    private ArrayList<HelpEntry> query(String sql, String... args) {
        // Each argument is bound as a string to the placeholder at its position plus one, so
        // callers pass exactly as many args as the SQL has placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            query.bindString(i + 1, args[i]);
        }
        // A null cancellation signal means the read cannot be cancelled once started.
        Cursor cursor = database.query(query, null);
        try {
            ArrayList<HelpEntry> entries = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                HelpEntry entry = new HelpEntry();
                // getColumnIndexOrThrow fails at once if a column is missing, instead of reading
                // from index -1.
                entry.position = cursor.getInt(cursor.getColumnIndexOrThrow("order"));
                entry.entryId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                entry.title = TextConverter.revert(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                entry.summary = TextConverter.revert(cursor.getString(cursor.getColumnIndexOrThrow("summary")));
                entry.content = TextConverter.revert(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                entry.hideFromList = cursor.getInt(cursor.getColumnIndexOrThrow("hide_from_list")) != 0;
                entries.add(entry);
            }
            return entries;
        } finally {
            // Closing the cursor and releasing the pooled query in finally keeps both from leaking
            // when mapping a row throws.
            cursor.close();
            query.release();
        }
    }
}

package rikka.appops;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;

import rikka.appops.model.LatestVersionInfo;

public final class LatestVersionInfoDaoImpl extends LatestVersionInfoDao {

    public final RoomDatabase database;
    public final Gson gson = new Gson();
    private final LatestVersionInsertionAdapter insertionAdapter;
    private final LatestVersionDeleteQuery deleteQuery;

    public LatestVersionInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new LatestVersionInsertionAdapter(this, database);
        this.deleteQuery = new LatestVersionDeleteQuery(database);
    }

    @Override
    public LatestVersionInfo latest() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM latest_version_info LIMIT 1", 0);
        Cursor cursor = database.query(query, null);
        try {
            if (!cursor.moveToFirst()) return null;
            LatestVersionInfo info = new LatestVersionInfo();
            info.code = cursor.getInt(cursor.getColumnIndexOrThrow("code"));
            info.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            info.ignoreable = cursor.getInt(cursor.getColumnIndexOrThrow("ignoreable")) != 0;
            info.download = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("download")), LatestVersionInfo.Download.class);
            info.text = TextConverter.revert(cursor.getString(cursor.getColumnIndexOrThrow("text")));
            info.ignore_google_play = cursor.getInt(cursor.getColumnIndexOrThrow("ignore_google_play")) != 0;
            info.downloadButton = TextConverter.revert(cursor.getString(cursor.getColumnIndexOrThrow("download_button")));
            info.ignoreButton = TextConverter.revert(cursor.getString(cursor.getColumnIndexOrThrow("ignore_button")));
            return info;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement statement = deleteQuery.acquire();
        try {
            statement.executeUpdateDelete();
        } finally {
            deleteQuery.release(statement);
        }
    }

    @Override
    public void insert(LatestVersionInfo info) {
        insertionAdapter.insert(info);
    }

    @Override
    public void runInTransaction(Runnable body) {
        database.runInTransaction(body);
    }
}

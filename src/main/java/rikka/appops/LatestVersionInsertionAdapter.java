/*
 * Binds a LatestVersionInfo to the eight placeholders of an INSERT OR REPLACE on the
 * latest_version_info table for Room. Placeholders are numbered from 1 in the same order as the
 * column list, booleans are stored as 1 or 0, nested text fields pass through TextConverter, and
 * the download entry is stored as JSON made by the DAO's Gson instance. Any null result is bound
 * as SQL NULL.
 */
package rikka.appops;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import rikka.appops.model.LatestVersionInfo;

public final class LatestVersionInsertionAdapter extends EntityInsertionAdapter<LatestVersionInfo> {

    public final LatestVersionInfoDaoImpl versionDao;

    public LatestVersionInsertionAdapter(LatestVersionInfoDaoImpl versionDao, RoomDatabase appOpsDatabase) {
        super(appOpsDatabase);
        this.versionDao = versionDao;
    }

    @Override
    public final String createQuery() {
        // OR REPLACE makes a row that conflicts on a unique key be replaced instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `latest_version_info` (`code`,`name`,`ignoreable`,`download`,`text`,`ignore_google_play`,`download_button`,`ignore_button`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, LatestVersionInfo obj) {
        String download;
        String convert;
        String str;
        String str3;
        LatestVersionInfo updateInfo = obj;
        supportSQLiteStatement.bindLong(1, (long) updateInfo.code);
        if (updateInfo.name == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, updateInfo.name);
        }
        supportSQLiteStatement.bindLong(3, updateInfo.ignoreable ? 1 : 0);
        LatestVersionInfo.Download channelType = updateInfo.download;
        // A Gson serialization error is printed and the column stored as NULL, so the insert still
        // goes ahead.
        try {
            download = this.versionDao.gson.toJson(channelType);
        } catch (Exception e) {
            e.printStackTrace();
            download = null;
        }
        if (download == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, download);
        }
        // Each converted text field is checked for null, since bindString does not accept null.
        convert = TextConverter.convert(updateInfo.text);
        if (convert == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, convert);
        }
        // Stored as 1 when the flag is set and 0 otherwise, like ignoreable at index 3.
        supportSQLiteStatement.bindLong(6, updateInfo.ignore_google_play ? 1 : 0L);
        str = TextConverter.convert(updateInfo.downloadButton);
        if (str == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, str);
        }
        str3 = TextConverter.convert(updateInfo.ignoreButton);
        if (str3 == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, str3);
        }
    }

}

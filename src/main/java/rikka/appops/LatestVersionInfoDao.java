package rikka.appops;

import android.content.Context;

import rikka.appops.model.LatestVersionInfo;

/**
 * Keeps the last update info the backend sent: one row, replaced on each save, with the time of
 * the save under "latest_version_info" for UpdateChecker.
 */
public abstract class LatestVersionInfoDao {

    public abstract LatestVersionInfo latest();

    public abstract void deleteAll();

    public abstract void insert(LatestVersionInfo info);

    public abstract void runInTransaction(Runnable body);

    public void save(Context context, LatestVersionInfo info) {
        runInTransaction(() -> {
            deleteAll();
            insert(info);
        });
        PreferenceHelper.putLong(context, "latest_version_info", System.currentTimeMillis());
    }
}

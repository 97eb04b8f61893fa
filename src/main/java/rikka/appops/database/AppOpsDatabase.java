/*
 * Declares the Room database's four abstract DAO accessors, which its generated subclass
 * implements, plus one concrete accessor that wraps this database in a PermissionGrantDao.
 */
package rikka.appops.database;

import androidx.room.RoomDatabase;

import rikka.appops.BaseIgnoredOpsDao;
import rikka.appops.HelpEntityDao;
import rikka.appops.LatestVersionInfoDao;
import rikka.appops.OpEntryStore;
import rikka.appops.PermissionGrantDao;

public abstract class AppOpsDatabase extends RoomDatabase {

    public abstract BaseIgnoredOpsDao getLastOpDao();

    public abstract OpEntryStore getOpEntryStore();

    public abstract HelpEntityDao getHelpEntityDao();

    public abstract LatestVersionInfoDao getLatestVersionInfoDao();

    /** The runtime-permission grants recorded when modes are applied. */
    public PermissionGrantDao permissionDao() {
        // A new PermissionGrantDao is built on every call; unlike the abstract accessors' results,
        // it is not kept in a field.
        return new PermissionGrantDao(this);
    }
}

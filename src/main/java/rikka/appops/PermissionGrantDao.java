package rikka.appops;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

import kotlin.Pair;

/**
 * Records, per app and user, whether each runtime-permission op was granted when its mode was
 * applied (table permission_grants, one row per op, by op name).
 */
public final class PermissionGrantDao {
    private final RoomDatabase database;

    public PermissionGrantDao(RoomDatabase database) {
        this.database = database;
    }

    public void saveGrants(String packageName, int userId, List<Pair<Integer, Boolean>> grants) {
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS `permission_grants` (`package` TEXT NOT NULL, `user` INTEGER NOT NULL, "
                + "`op` TEXT NOT NULL, `granted` INTEGER NOT NULL, PRIMARY KEY(`package`, `user`, `op`))");
        for (Pair<Integer, Boolean> grant : grants) {
            db.execSQL("INSERT OR REPLACE INTO `permission_grants` (`package`, `user`, `op`, `granted`) VALUES (?, ?, ?, ?)",
                    new Object[]{packageName, userId, AppOpsUtils.opToName(grant.getFirst()), grant.getSecond() ? 1 : 0});
        }
    }
}

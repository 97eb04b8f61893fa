package rikka.appops;

import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.app.OpEntryCompat;

/**
 * The last modes set for each app of each user (table last_ops), one row per op, by op and mode
 * name.
 */
public abstract class HelpEntityDao {

    public abstract void deleteOp(int userId, String packageName);

    public abstract void insertAll(ArrayList items);

    public abstract ArrayList getOps(int userId, String packageName);

    public void insert(PackageOps packageOps) {
        setMode(packageOps.getPackageName(), UserHandle.getUserId(packageOps.uid), packageOps.getEntries());
    }

    /** The app's rows are replaced by the given modes. */
    public void setMode(String packageName, int userId, List<? extends OpEntryCompat> modes) {
        deleteOp(userId, packageName);
        ArrayList<OpRow> rows = new ArrayList<>();
        for (OpEntryCompat entry : modes) {
            rows.add(new OpRow(userId, packageName, AppOpsUtils.opToName(entry.getOp()), AppOpsUtils.modeToName(entry.getMode())));
        }
        insertAll(rows);
    }

    /** The app's saved modes; rows naming an op this system doesn't have are left out. */
    public ArrayList getPackageOps(int userId, String packageName) {
        ArrayList<OpEntryCompat> entries = new ArrayList<>();
        for (Object item : getOps(userId, packageName)) {
            OpRow row = (OpRow) item;
            int op = AppOpsUtils.nameToOp(row.op);
            if (op >= 0) {
                entries.add(new OpEntryCompat(op, AppOpsUtils.nameToMode(row.mode)));
            }
        }
        return entries;
    }
}

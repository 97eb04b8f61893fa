/*
 * Records app-op usage into a SQLite table named historical_ops and reads it back by time range.
 * Platform watchers feed events in. Noted ops become pending rows right away. Active ops are held
 * in activeRecords until they end, and then become pending rows with a duration. addPendingOp
 * buffers rows in pendingOps and schedules flushRunnable, and flushPending writes the buffer in
 * one transaction. A separate runnable, first posted by startWatching, leads to pruneOutdated,
 * which deletes old rows and posts itself again.
 */
package rikka.appops;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

public final class AppOpsHistoryStore {

    private static final String TAG = "AppOpsRemoteService";

    /**
     * Null when the database helper could not be created; each database method checks for that,
     * logs, and returns without touching SQLite.
     */
    public final SQLiteDatabase database;

    /**
     * Shared lock that both watcher callbacks take before they change activeRecords or pendingOps.
     */
    public final Object lock;

    public final Handler handler;

    /**
     * Read again on every query, so changing what it returns takes effect on the next call.
     */
    public final BooleanSupplier hideOps;

    /**
     * An op seen as active for one uid and package, with the time it started; startTime can change
     * because a repeated start resets it.
     */
    public static final class ActiveRecord {
        public final int op;
        public final int uid;
        public long startTime;
        public final String packageName;

        public ActiveRecord(int op, int uid, long startTime, String packageName) {
            this.startTime = startTime;
            this.op = op;
            this.uid = uid;
            this.packageName = packageName;
        }
    }

    /**
     * One row waiting to be written; duration is 0 for noted ops and the elapsed milliseconds for
     * ops that were active.
     */
    public static final class PendingOp {
        public final String packageName;
        public final int uid;
        public final int op;
        public final int mode;
        public final String tag;
        public final long duration;

        public PendingOp(String packageName, int uid, int op, int mode, long duration, String tag) {
            this.packageName = packageName;
            this.uid = uid;
            this.op = op;
            this.mode = mode;
            this.tag = tag;
            this.duration = duration;
        }
    }

    public final ArrayList<ActiveRecord> activeRecords = new ArrayList<>();
    public final ArrayList<PendingOp> pendingOps = new ArrayList<>();
    /**
     * Posted by addPendingOp, and only when it is not already queued.
     */
    public final HideRunnable flushRunnable;
    /**
     * Posted by startWatching and posted again by pruneOutdated.
     */
    public final HideRunnable pruneRunnable;

    /**
     * A failure to open the database is caught, so the store is still built with a null database
     * and its methods become no-ops.
     */
    public AppOpsHistoryStore(Object lock, Handler handler, BooleanSupplier hideOps) {
        SQLiteDatabase database;
        try {
            database = new HistoryDatabaseHelper().database;
        } catch (Throwable e) {
            Log.e(TAG, "Create database", e);
            database = null;
        }
        this.lock = lock;
        this.handler = handler;
        this.database = database;
        this.hideOps = hideOps;
        this.flushRunnable = new HideRunnable(7, this);
        this.pruneRunnable = new HideRunnable(8, this);
    }

    /**
     * Returns rows strictly inside the range as HistoricalOp objects; a null database gives an
     * empty list rather than an exception.
     */
    public final ArrayList queryHistory(long beginTime, long endTime) {
        // When set, the op column is left out of the returned records
        var hideOps = this.hideOps.getAsBoolean();
        // Both bounds are exclusive: with beginTime 100 and endTime 200, rows stamped 100 or 200
        // are not returned.
        var selection = "timestamp < ? AND timestamp > ?";
        var args = new String[] {String.valueOf(endTime), String.valueOf(beginTime)};
        if (database == null) {
            Log.e(TAG, "db == null");
            return new ArrayList();
        }
        // Only fixed column names go into the SQL text; the times are bound as arguments.
        var cursor = database.rawQuery("SELECT * FROM historical_ops WHERE " + selection, args);
        try (cursor) {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("timestamp");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("package_name");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("uid");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("op");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("mode");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("duration");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("flags");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("tag");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(columnIndexOrThrow);
                long timestamp = cursor.getLong(columnIndexOrThrow2);
                String packageName = cursor.getString(columnIndexOrThrow3);
                int uid = cursor.getInt(columnIndexOrThrow4);
                String op = hideOps ? null : cursor.getString(columnIndexOrThrow5);
                String mode = cursor.getString(columnIndexOrThrow6);
                long duration = cursor.getLong(columnIndexOrThrow7);
                int flags = cursor.getInt(columnIndexOrThrow8);
                String tag = cursor.getString(columnIndexOrThrow9);
                arrayList.add(new HistoricalOp(id, timestamp, packageName, uid, op, mode, duration, tag));
            }
            return arrayList;
        }
    }

    /**
     * Writes every buffered PendingOp in one transaction, then empties the buffer.
     */
    public final void flushPending() {
        ArrayList pending = pendingOps;
        SQLiteDatabase db = database;
        if (db == null) {
            Log.e(TAG, "db == null");
            return;
        }
        // Every row in one flush gets the flush time, not the time the op was noted, so rows can
        // be up to the one-second delay later than their events.
        long currentTimeMillis = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        db.beginTransaction();
        try {
            try {
                Iterator it =
                        pending.iterator();
                while (it.hasNext()) {
                    PendingOp pendingOp = (PendingOp) it.next();
                    int op = pendingOp.op;
                    int mode = pendingOp.mode;
                    String opName = AppOpsUtils.opToName(op);
                    String modeName = AppOpsUtils.modeToName(mode);
                    // An op or mode the utilities cannot name is logged and skipped; the other
                    // rows in the batch are still inserted.
                    if (opName == null || modeName == null) {
                        Log.e(TAG, "Invalid op or mode: " + pendingOp.op + " " + mode);
                        continue;
                    }
                    // The same ContentValues is reused, and each put overwrites the value from the
                    // previous row.
                    contentValues.put("timestamp", Long.valueOf(currentTimeMillis));
                    contentValues.put("package_name", pendingOp.packageName);
                    contentValues.put("uid", Integer.valueOf(pendingOp.uid));
                    contentValues.put("op", opName);
                    contentValues.put("mode", modeName);
                    contentValues.put("duration", Long.valueOf(pendingOp.duration));
                    contentValues.put("flags", (Integer) 0);
                    contentValues.put("tag", pendingOp.tag);
                    db.insert("historical_ops", null, contentValues);
                }
                // Reached only if every insert ran without throwing; otherwise endTransaction
                // rolls back the whole batch.
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                Log.e(TAG, "handlePendingInsertsLocked", e);
            }
        } finally {
            db.endTransaction();
            // The buffer is cleared even after a rollback, so a failed batch is dropped, not
            // retried.
            pending.clear();
        }
    }

    /**
     * Callers take lock first, as both watcher callbacks do, because pendingOps is a plain
     * ArrayList.
     */
    public final void addPendingOp(String packageName, int uid, int op, int mode, long duration,
            String tag) {
        AppOpsUtils.describeOp(op);
        pendingOps.add(new PendingOp(packageName, uid, op, mode, duration, tag));
        // Queuing the flush only when none is pending batches every op that arrives within the
        // next 1000 ms into one write.
        if (!handler.hasCallbacks(flushRunnable)) {
            handler.postDelayed(flushRunnable, 1000);
        }
    }

    /**
     * Builds the op codes to watch from the permission groups and registers an active watcher and
     * a noted watcher for them. It then posts the first prune after 10 seconds.
     */
    public final void startWatching() {
        ArrayList arrayList = new ArrayList();
        String[][] permissionGroups = AppOpsPermissions.ALL_PERMISSIONS;
        // Only the first 9 groups of ALL_PERMISSIONS are read.
        for (int group = 0; group < 9; group++) {
            for (String name : permissionGroups[group]) {
                // A name the platform cannot turn into an op code throws and is skipped, so the
                // array holds only codes that resolved.
                try {
                    arrayList.add(Integer.valueOf(AppOpsManager.strOpToOp(name)));
                } catch (Throwable e) {
                }
            }
        }
        int[] ops = new int[arrayList.size()];
        for (int i = 0; i < ops.length; i++) {
            ops[i] = ((Number) arrayList.get(i)).intValue();
            AppOpsUtils.describeOp(ops[i]);
        }
        var activeCallback = new AppOpsActiveCallback() {
            @Override
            public void onOpActiveChanged(
                    int op, int uid, String packageName, String tag, boolean active) {
                AppOpsUtils.describeOp(op);
                synchronized (lock) {
                    updateActiveRecord(op, uid, packageName, tag, active);
                }
            }
        };
        var notedCallback = new AppOpsNotedCallback() {
            @Override
            public void onOpNoted(
                    int op, int uid, String packageName, String tag, int mode) {
                AppOpsUtils.describeOp(op);
                AppOpsUtils.modeToName(mode);
                synchronized (lock) {
                    addPendingOp(packageName, uid, op, mode, 0, tag);
                }
            }
        };
        // Each registration has its own try, so if one watcher fails the other is still registered
        // and the prune is still posted.
        try {
            AppOpsServiceProxy.startWatchingActive2(ops, activeCallback);
        } catch (Throwable e) {
            Log.w(TAG, "startWatchingActive", e);
        }
        try {
            AppOpsServiceProxy.startWatchingNoted2(ops, notedCallback);
        } catch (Throwable e) {
            Log.w(TAG, "startWatchingNoted", e);
        }
        if (!handler.hasCallbacks(pruneRunnable)) {
            handler.postDelayed(pruneRunnable, 10000L);
        }
    }

    /**
     * Pairs start and end events. A start opens a record, and an end turns the open record into a
     * pending row whose duration is the time between them.
     */
    public final void updateActiveRecord(
            int op, int uid, String packageName, String tag, boolean active) {
        ArrayList arrayList = activeRecords;
        Iterator it = arrayList.iterator();
        ActiveRecord record = null;
        while (it.hasNext()) {
            ActiveRecord next = (ActiveRecord) it.next();
            // Records match on op, uid and package only; the tag is not part of the match, and the
            // end event's tag is the one stored.
            if (next.op == op && next.uid == uid && next.packageName.equals(packageName)) {
                record = next;
                break;
            }
        }
        if (record == null) {
            // A start without a match is added as a new record; an end without one is ignored
            if (active) {
                arrayList.add(
                        new ActiveRecord(
                                op, uid, System.currentTimeMillis(), packageName));
            }
            return;
        }
        if (!active) {
            // For example, a start at 1000 ms and an end at 4000 ms queue a row with duration 3000
            // and the default mode.
            long currentTimeMillis = System.currentTimeMillis() - record.startTime;
            AppOpsUtils.describeOp(op);
            addPendingOp(record.packageName, record.uid, record.op, AppOpsUtils.defaultMode, currentTimeMillis, tag);
            arrayList.remove(record);
        } else {
            Log.w(
                    TAG,
                    "Inconsistent active record: op="
                            + AppOpsUtils.describeOp(op)
                            + ", package="
                            + packageName
                            + ", uid="
                            + uid
                            + ", tag="
                            + tag);
            // A second start for a record that is already open restarts the timer, so the time
            // before it is not counted.
            record.startTime = System.currentTimeMillis();
        }
    }

    /**
     * The repost comes before the null check, so pruning keeps its 12-hour cycle even when the
     * database is missing or the delete fails.
     */
    public final void pruneOutdated() {
        // Runs again in 12 hours; records older than 3 days are deleted
        handler.postDelayed(pruneRunnable, 43200000L);
        SQLiteDatabase db = database;
        if (db == null) {
            Log.e(TAG, "db == null");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        db.beginTransaction();
        try {
            try {
                db.delete(
                        "historical_ops",
                        "timestamp < ?",
                        new String[] {String.valueOf(currentTimeMillis - 259200000)});
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                Log.e(TAG, "handleDeleteOutdatedRecordsLocked", e);
            }
        } finally {
            // Ops buffered for the next write stay buffered.
            db.endTransaction();
        }
    }
}

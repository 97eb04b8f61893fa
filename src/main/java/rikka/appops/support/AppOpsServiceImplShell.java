/*
 * Implements AppOpsService by running the shell `appops` command and caching each user's
 * per-package op lists both in memory and in an SQLite "appops" table. init must run first: it
 * sets the database helper, seeds a UserState for each listed user and loads every stored row,
 * whose data column holds an Ops list as JSON. getPackageOps serves the cache unless the package
 * is missing or the static dirty flag is set; otherwise it runs "appops get", parses each output
 * line with Op.create, and writes the result to both cache and database. setMode and resetPackage
 * run their shell command, set dirty, then return a fresh getPackageOps.
 */
package rikka.appops.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppOpsServiceImplShell implements AppOpsService {

    /**
     * Holds one op code with its mode, two wall-clock timestamps and a duration, as read from
     * shell output or JSON.
     */
    public static final class Op {

        public long rejectTime;
        public long time;
        public long duration;
        public final int op;
        public int mode;

        public Op(int op) {
            this.op = op;
            this.mode = 0;
        }

        // Parses one line of "appops get" output: op name, mode and optional key=value times.
        public static Op create(String line) {
            // Only the text between the first and second colon is read later, so a line without a
            // colon yields null and is skipped by the caller.
            String[] items = line.split(":");
            if (items.length < 2) {
                return null;
            }

            String opString = items[0].trim();
            // After the mode come optional semicolon-separated key=value pairs; for " allow;
            // time=X" this gives the mode " allow" and the pair " time=X".
            String[] values = items[1].split(";");

            String modeString = values[0].trim();

            int op = AppOpsManager.nameToOp(opString);
            // An op name nameToOp reports as -1 rejects the whole line, as does an unknown mode
            // below.
            if (op == -1) {
                return null;
            }

            Op o = new Op(op);
            o.mode = AppOpsManager.nameToMode(modeString);
            if (o.mode == -1) {
                return null;
            }

            long time;
            // Pairs without '=' are skipped, and keys other than the three in the switch are
            // ignored.
            for (int i = 1; i < values.length; i++) {
                items = values[i].split("=");
                if (items.length < 2) {
                    continue;
                }

                time = rikka.appops.util.TimeUtils.parseDuration(items[1].trim());
                long length = time;
                // Each time value is an age relative to now, so subtracting turns it into a wall-clock
                // millisecond timestamp; for example an age of 300000 ms gives currentTimeMillis()
                // minus 300000.
                time = System.currentTimeMillis() - time;

                switch (items[0].trim()) {
                    case "duration":
                        // Duration keeps the raw parsed length rather than the timestamp computed
                        // above.
                        o.duration = length;
                        break;
                    case "time":
                        o.time = time;
                        break;
                    case "rejectTime":
                        o.rejectTime = time;
                        break;
                }
            }

            return o;
        }
    }

    /**
     * List of ops in which put keeps at most one entry per op code; plain add would allow
     * duplicates.
     */
    public static final class Ops extends ArrayList<Op> {

        // Replaces any existing entry for the same op.
        public void put(int op, Op opObj) {
            Op remove = null;
            for (Op o : this) {
                if (o.op == op) {
                    remove = o;
                }
            }

            if (remove != null) {
                remove(remove);
            }

            add(opObj);
        }
    }

    public static final class UserState {

        public int userId;
        /**
         * Maps package name to its cached ops; a missing key means the package has not been read
         * yet.
         */
        private ArrayMap<String, Ops> packages;

        public UserState(int userId, ArrayMap<String, Ops> packages) {
            this.userId = userId;
            this.packages = packages;
        }
    }

    /**
     * Static, so every instance shares this cache and the database helper.
     */
    private static final ArrayMap<Integer, UserState> userStates = new ArrayMap<>();
    private static rikka.appops.database.AppOpsDatabaseHelper dbHelper;

    /**
     * While true, getPackageOps re-reads from the shell even when a cached list exists.
     */
    public static boolean dirty = true;

    /**
     * Creates and registers an empty state for a user that init did not seed, such as one found
     * only in the database.
     */
    public static UserState getUserState(int userId) {
        UserState state = userStates.get(userId);
        if (state == null) {
            state = new UserState(userId, new ArrayMap<>());
            userStates.put(userId, state);
        }
        return state;
    }

    private static void loadFromDatabase() {
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("appops", null, null, null, null, null, null);
        // An empty table is skipped, since reading a row after moveToFirst on an empty cursor
        // would fail.
        if (cursor.getCount() > 0) {
            int packageNameIndex = cursor.getColumnIndex("package_name");
            int userIdIndex = cursor.getColumnIndex("user_id");
            int dataIndex = cursor.getColumnIndex("data");

            cursor.moveToFirst();
            do {
                String packageName = cursor.getString(packageNameIndex);
                int userId = cursor.getInt(userIdIndex);
                Ops ops = gson.fromJson(cursor.getString(dataIndex), Ops.class);
                getUserState(userId).packages.put(packageName, ops);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private static void saveToDatabase(int userId, String packageName, Ops ops) {
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("user_id", userId);
        values.put("data", gson.toJson(ops));

        // Deleting before inserting keeps at most one row per package and user pair.
        db.delete("appops", "package_name=? and user_id=?", new String[]{ packageName, Integer.toString(userId) });
        db.insert("appops", null, values);
    }

    @Override
    public AppOpsManager.PackageOps getPackageOps(int userId, String name) {
        Ops ops = getUserState(userId).packages.get(name);
        if (ops == null || dirty) {
            lib.shell.core.Shell.Result result = ShellHelper.run(String.format(Locale.ENGLISH, "appops get --user %d %s", userId, name));
            // A nonzero exit throws with the shell's error text before the cache or database is
            // touched.
            if (result.getExitCode() != 0) {
                throw new RuntimeException(result.getErrorMessage());
            }
            ops = new Ops();
            for (String line : result.getOutput()) {
                Op op = Op.create(line);
                if (op != null) {
                    ops.put(op.op, op);
                }
            }
            getUserState(userId).packages.put(name, ops);
            saveToDatabase(userId, name, ops);
        }

        // The uid is always passed as 0; each cached op becomes one OpEntry.
        AppOpsManager.PackageOps packageOps = new AppOpsManager.PackageOps(name, 0, new ArrayList<>());
        for (Op op : ops) {
            AppOpsManager.OpEntry entry = new AppOpsManager.OpEntry(op.op,
                    op.mode, op.time, op.rejectTime, (int) op.duration);
            packageOps.getOps().add(entry);
        }
        return packageOps;
    }

    @Override
    public AppOpsManager.PackageOps setMode(int userId, String packageName, int[] ops, int mode) {
        List<String> commands = new ArrayList<>();
        for (int op : ops) {
            // Builds one "appops set" command per op code, each with the same mode name.
            commands.add(String.format(Locale.ENGLISH, "appops set --user %d %s %s %s", userId,
                    packageName, AppOpsManager.opToName(op), AppOpsManager.modeToName(mode)));
        }

        lib.shell.core.Shell.Result result = ShellHelper.runAll(commands);
        // On failure dirty is left unchanged and nothing is re-read.
        if (result.getExitCode() != 0) {
            throw new RuntimeException(result.getErrorMessage());
        }
        dirty = true;

        // dirty was just set, so this re-runs "appops get" and returns the updated state.
        return getPackageOps(userId, packageName);
    }

    @Override
    public AppOpsManager.PackageOps resetPackage(int userId, String name) {
        lib.shell.core.Shell.Result result = ShellHelper.run(String.format(Locale.ENGLISH, "appops reset --user %d %s", userId, name));
        if (result.getExitCode() != 0) {
            throw new RuntimeException(result.getErrorMessage());
        }
        dirty = true;

        return getPackageOps(userId, name);
    }

    @Override
    public void init(Context context) {
        dbHelper = rikka.appops.database.AppOpsDatabaseHelper.getInstance();
        // Dropping old state means a second init starts from the database, not from earlier
        // in-memory lists.
        userStates.clear();

        for (UserInfo userInfo : UserHelper.getUsers()) {
            int userId = userInfo.getId();
            userStates.put(userId, new UserState(userId, new ArrayMap<>()));
        }

        loadFromDatabase();
    }
}

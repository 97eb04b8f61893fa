/*
 * Keeps a per-user map from package name to a cached op list in memory, backed by an SQLite table
 * "appops". Each row of that table holds one package's ops for one user as Gson JSON. init must
 * run once before updateDatabase, because it creates the Gson and the database helper, seeds a
 * UserState for each user returned by APIs.getUsers, and loads every stored row. getUserPackageOps
 * returns null while the cache flag is off, but updateDatabase writes memory and the table
 * whatever the flag says. Op and Ops also parse shell output lines and convert to and from
 * AppOpsManager.PackageOps.
 */
package rikka.appops.support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import privileged.api.users.model.UserInfo;
import rikka.appops.database.AppOpsDatabaseHelper;

public class AppOpsCache {

    /**
     * Sums up a duration such as "1d2h3m4s5ms" in milliseconds; parsing stops at the first space.
     */
    public static long conventTimeFromString(String timeStr) {
        char[] chars = timeStr.toCharArray();

        StringBuilder number = null, letter = null;
        long sec = 0;

        // Example "1m30s": '1' starts number "1", 'm' sets unit "m", '3' flushes 1m = 60000, '0'
        // makes number "30", 's' sets unit "s", and the flush at the end adds 30000, giving 90000.
        for (char c : chars) {
            if (c == ' ') {
                break;
            } else if (c >= '0' && c <= '9') {
                // A digit after unit letters closes the pending pair. Letters seen before any
                // number, such as a leading '+', are discarded here.
                if (letter != null) {
                    if (number != null) {
                        sec += conventTimeToMilliseconds(number.toString(), letter.toString());
                        number = null;
                    }
                    letter = null;
                }
                if (number == null) {
                    number = new StringBuilder();
                    number.append(c);
                } else {
                    number.append(c);
                }
            } else {
                if (letter == null) {
                    letter = new StringBuilder();
                    letter.append(c);
                } else {
                    letter.append(c);
                }
            }
        }

        // The last pair is flushed after the loop, and a trailing number with no unit adds
        // nothing.
        if (letter != null && number != null)
            sec += conventTimeToMilliseconds(number.toString(), letter.toString());

        return sec;
    }

    private static long conventTimeToMilliseconds(String number, String letter) {
        // Digit runs beyond int range make parseInt throw NumberFormatException; an unknown unit
        // falls through the switch and contributes 0.
        int n = Integer.parseInt(number);
        long t = 0;

        switch (letter) {
            case "d":
                // Casting to long before multiplying keeps large day counts from overflowing int.
                t = (long) n * 24 * 60 * 60 * 1000;
                break;
            case "h":
                t = (long) n * 60 * 60 * 1000;
                break;
            case "m":
                t = (long) n * 60 * 1000;
                break;
            case "s":
                t = (long) n * 1000;
                break;
            case "ms":
                t = n;
                break;
        }

        return t;
    }

    public static final class UserState {
        public int userId;
        public ArrayMap<String, Ops> pkgOps;

        public UserState(int userId, ArrayMap<String, Ops> pkgOps) {
            this.userId = userId;
            this.pkgOps = pkgOps;
        }
    }

    /**
     * A null helper also marks the cache as not yet initialised, which is what init tests.
     */
    private static AppOpsDatabaseHelper sDatabaseHelper;

    private static Gson sGson;

    private static boolean sCacheEnabled = false;

    /**
     * Keyed by user id; entries are also created on demand by getUserState.
     */
    private static final ArrayMap<Integer, UserState> sUserStates = new ArrayMap<>();

    public static Ops getUserPackageOps(int userId, String packageName) {
        if (!isCacheEnabled())
            return null;

        // getUserState never returns null, so an unknown user or package yields null here rather
        // than an exception.
        return getUserState(userId).pkgOps.get(packageName);
    }

    public static UserState getUserState(int userId) {
        UserState state = sUserStates.get(userId);
        if (state == null) {
            state = new UserState(userId, new ArrayMap<String, Ops>());
            sUserStates.put(userId, state);
        }
        return state;
    }

    public static void init() {
        // Only the first call does any work, because it sets sDatabaseHelper; later calls do not
        // reload.
        if (sDatabaseHelper == null) {
            sGson = new GsonBuilder().create();
            sDatabaseHelper = AppOpsDatabaseHelper.getInstance();

            sUserStates.clear();
            // Rows stored for users not in this list still get a state, because load goes through
            // getUserState.
            for (UserInfo userInfo : APIs.getUsers())
                sUserStates.put(userInfo.id, new UserState(userInfo.id, new ArrayMap<String, Ops>()));

            load();
        }
    }

    public static boolean isCacheEnabled() {
        return sCacheEnabled;
    }

    private static void load() {
        SQLiteDatabase db = sDatabaseHelper.getReadableDatabase();

        Cursor c = db.query("appops", null, null, null, null, null, null);
        // The do/while reads a row before it tests, so moveToFirst is only safe after this count
        // check.
        if (c.getCount() > 0) {
            int packageNameCol = c.getColumnIndex("package_name");
            int userIdCol = c.getColumnIndex("user_id");
            int dataCol = c.getColumnIndex("data");

            c.moveToFirst();
            do {
                String packageName = c.getString(packageNameCol);
                int userId = c.getInt(userIdCol);
                String dataStr = c.getString(dataCol);
                // If there are duplicate rows for one package and user, the last one read wins,
                // since the map put replaces the earlier entry.
                Ops ops = sGson.fromJson(dataStr, Ops.class);

                getUserState(userId).pkgOps.put(packageName, ops);
            }
            while (c.moveToNext());
        }
        c.close();
    }

    public static void setCacheEnabled(boolean cacheEnabled) {
        synchronized (AppOpsCache.class) {
            // The change is made under the class lock, and the comparison only skips a redundant
            // write.
            if (AppOpsCache.sCacheEnabled != cacheEnabled) {
                AppOpsCache.sCacheEnabled = cacheEnabled;
            }
        }
    }

    public static void updateDatabase(int userId, String packageName, Ops ops) {
        // Memory is updated before the table, so the in-memory state changes even if the database
        // calls fail.
        getUserState(userId).pkgOps.put(packageName, ops);

        SQLiteDatabase db = sDatabaseHelper.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("user_id", userId);
        values.put("data", sGson.toJson(ops));

        // Deleting before inserting keeps at most one row per package and user.
        db.delete("appops", "package_name=? and user_id=?", new String[]{packageName, Integer.toString(userId)});
        db.insert("appops", null, values);
    }

    @Keep
    public static final class Op {

        public final int op;

        public int mode;

        public long duration;
        public long time;
        public long rejectTime;

        /**
         * The mode starts at the op's default mode, and the times and duration stay 0.
         */
        public Op(int op) {
            this.op = op;
            this.mode = AppOpsManager.opToDefaultMode(op);
        }

        public Op(int op, int mode, long duration, long time, long rejectTime) {
            this.op = op;
            this.mode = mode;
            this.duration = duration;
            this.time = time;
            this.rejectTime = rejectTime;
        }

        public static Op fromOpEntry(AppOpsManager.OpEntry opEntry) {
            // This constructor takes duration before time, unlike the OpEntry constructor order
            // used in toPackageOps.
            return new Op(opEntry.getOp(), opEntry.getMode(), opEntry.getDuration(), opEntry.getTime(), opEntry.getRejectTime());
        }

        /**
         * Parses a line shaped like "NAME: MODE; key=span; ...". It returns null when there is no
         * colon, when the op name is unknown (-1), or when the mode string maps to -1; anything
         * after a second colon is ignored.
         */
        public static Op fromShell(String opString) {
            Op op = null;

            String[] colonSplit = opString.split(":");
            if (colonSplit.length >= 2) {
                String opStr = colonSplit[0].trim();

                String[] semicolonSplit = colonSplit[1].split(";");
                String modeStr = semicolonSplit[0].trim();

                int opCode = AppOpsManager.strOpToOp(opStr);
                if (opCode != -1) {
                    Op parsed = new Op(opCode);
                    parsed.mode = AppOpsManager.strModeToMode(modeStr);

                    if (parsed.mode != -1) {
                        // Index 0 holds the mode. Parts without '=' are skipped, and keys other
                        // than time, rejectTime and duration are ignored.
                        for (int i = 1; i < semicolonSplit.length; i++) {
                            String[] typeTimeSplit = semicolonSplit[i].split("=");
                            if (typeTimeSplit.length >= 2) {
                                // Each value is a span such as "1m2s". Time and rejectTime are stored
                                // as the current time minus that span, and duration as the span.
                                long time = System.currentTimeMillis() - AppOpsCache.conventTimeFromString(typeTimeSplit[1].trim());
                                switch (typeTimeSplit[0].trim()) {
                                    case "time":
                                        parsed.time = time;
                                        break;
                                    case "rejectTime":
                                        parsed.rejectTime = time;
                                        break;
                                    case "duration":
                                        // For example, "duration=1m2s" stores 62000.
                                        parsed.duration = AppOpsCache.conventTimeFromString(typeTimeSplit[1].trim());
                                        break;
                                }
                            }
                        }
                        op = parsed;
                    }
                }
            }

            return op;
        }
    }

    @Keep
    public static final class Ops extends ArrayList<Op> {

        /**
         * Entries are added through put, so a repeated op code keeps only its last entry.
         */
        public static Ops fromPackageOps(AppOpsManager.PackageOps packageOps) {
            Ops out = new Ops();
            for (AppOpsManager.OpEntry o : packageOps.getOps()) {
                Op op = Op.fromOpEntry(o);
                out.put(op.op, op);
            }
            return out;
        }

        public static Ops fromShell(List<String> out) {
            Ops ops = new Ops();
            // Lines that fail to parse are skipped, so the result may be empty.
            for (String o : out) {
                Op op = Op.fromShell(o);
                if (op != null)
                    ops.put(op.op, op);
            }
            return ops;
        }

        /**
         * Replaces the last entry with the same op code, if any, by the given op.
         */
        public void put(int opCode, Op op) {
            Op toBeRemoved = null;
            // The whole list is scanned, so when several entries match, only the last one is
            // removed.
            for (Op o : this) {
                if (o.op == opCode) toBeRemoved = o;
            }
            if (toBeRemoved != null)
                this.remove(toBeRemoved);
            // The new op is always appended at the end, so replacing an entry moves it to the end
            // of the list.
            this.add(op);
        }

        public AppOpsManager.PackageOps toPackageOps(String packageName, int uid) {
            AppOpsManager.PackageOps out = new AppOpsManager.PackageOps(packageName, uid, new ArrayList<AppOpsManager.OpEntry>());
            for (Op op : this) {
                // duration is cast to int for the OpEntry constructor, which takes time,
                // rejectTime and then duration.
                out.getOps().add(new AppOpsManager.OpEntry(op.op, op.mode, op.time, op.rejectTime, (int) op.duration));
            }
            return out;
        }
    }
}

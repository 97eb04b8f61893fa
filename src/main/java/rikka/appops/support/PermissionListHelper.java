/*
 * Keeps a chosen list of ops as one '|'-separated string under the "by_permission_list" setting,
 * with the parsed PackageOps cached in a static field. load() parses lazily, defaulting to
 * "RUN_IN_BACKGROUND". save() turns the cache back into op names, and save(String) writes the
 * string and re-parses it so the cache matches what is stored.
 */
package rikka.appops.support;

import java.util.ArrayList;

public class PermissionListHelper {

    /**
     * Null until the first load(); replaced on every save(String).
     */
    private static AppOpsManagerCompat.PackageOps sOps;

    public static int count() {
        return load().getOps().size();
    }

    public static AppOpsManagerCompat.PackageOps  load() {
        if (sOps == null) {
            sOps = load(Settings.getString("by_permission_list", "RUN_IN_BACKGROUND"));
        }
        return sOps;
    }

    public static AppOpsManagerCompat.PackageOps  load(String list) {
        AppOpsManagerCompat.PackageOps ops = new AppOpsManagerCompat.PackageOps("",
                0, new ArrayList<>());

        // The pipe is escaped because split takes a regex; "A|B" gives two names, and any name for
        // which strOpToOp returns -1 is skipped.
        String[] strOps = list.split("\\|");

        for (String str: strOps) {
            int op = AppOpsManagerCompat.strOpToOp(str);
            if (op != -1) {
                // Every parsed op is given MODE_IGNORED.
                ops.addOp(op, AppOpsManagerStatic.MODE_IGNORED);
            }
        }

        AppOpsHelper.filterPackageOps(ops);
        AppOpsHelper.sortPackageOps(ops);

        return ops;
    }

    public static void save() {
        StringBuilder builder = new StringBuilder();

        AppOpsManagerCompat.PackageOps ops = load();
        for (AppOpsManagerCompat.OpEntry op: ops.getOps()) {
            builder.append(AppOpsManagerCompat.opToName(op.getOp()));
            builder.append('|');
        }
        // Drops the trailing separator; an empty cache yields an empty string.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '|') {
            builder.deleteCharAt(builder.length() - 1);
        }

        save(builder.toString());
    }

    public static void save(String list) {
        Settings.putString("by_permission_list", list);
        // Re-parsing applies the same filter and sort to the cache.
        sOps = load(list);
    }
}

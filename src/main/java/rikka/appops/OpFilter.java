package rikka.appops;

import java.util.ArrayList;
import java.util.List;

public final class OpFilter {
    public final List<String> packages;
    public final ArrayList<Integer> filtered;

    /**
     * Keeps ops from ALL_OPS whose opToPackage result is in packages, in ALL_OPS order. packages
     * must not be null.
     */
    public OpFilter(List packages) {
        this.packages = packages;

        ArrayList<Integer> out = new ArrayList<>();

        for (Object op : AppOpsUtils.ALL_OPS) {
            if (this.packages.contains(AppOpsUtils.opToPackage((Integer) op))) {
                out.add((Integer) op);
            }
        }

        filtered = out;
    }
}

package rikka.appops;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function1;

import java.util.Comparator;

/**
 * With mode 0, data must be a Function1[]. With any other mode it must be an
 * OpsGroupAppListViewModel, and the compared items must be AppEntry.
 */
public final class SortComparator implements Comparator {
    public final int mode;
    public final Object data;

    public SortComparator(int mode, Object data) {
        this.mode = mode;
        this.data = data;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (mode) {
            case 0:
                // the first selector whose values differ decides the order
                for (Function1 func : (Function1[]) data) {
                    int result = Host.compareValues((Comparable) func.invoke(o1), (Comparable) func.invoke(o2));
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            default:
                OpsGroupAppListViewModel viewModel = (OpsGroupAppListViewModel) data;
                AppEntry entry1 = (AppEntry) o1;
                AppEntry entry2 = (AppEntry) o2;

                LiveData packageOps1 = InstanceCache.INSTANCE.getOrCreate(entry1.uid, entry1.packageName);
                LiveData packageOps2 = InstanceCache.INSTANCE.getOrCreate(entry2.uid, entry2.packageName);

                // Both LiveData must already hold a value. A null value throws
                // NullPointerException here.
                long time1 = viewModel.opsGroup.rule.latestTime((PackageOps) ((Resource) packageOps1.getValue()).data);
                long time2 = viewModel.opsGroup.rule.latestTime((PackageOps) ((Resource) packageOps2.getValue()).data);
                // larger time first
                if (time2 < time1) {
                    return -1;
                } else {
                    return time2 == time1 ? 0 : 1;
                }
        }
    }
}

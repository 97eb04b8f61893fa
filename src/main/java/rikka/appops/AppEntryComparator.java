/*
 * Orders app entries by a sort mode fixed at construction, with labelSorter as the fallback, which
 * reads the label, user id and package name through EntryLabelProvider.
 */
package rikka.appops;

import java.util.Comparator;

public final class AppEntryComparator implements Comparator {

    /**
     * Built once per comparator and used only for modes other than 1 and 2.
     */
    public final SectionIndexer<AppEntry> labelSorter = new SectionIndexer<>(new EntryLabelProvider());

    public final int sortMode;

    public AppEntryComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Mode 1 orders by install time and mode 2 by update time (list_sort as the home menu sets
     * it), both newest first because the arguments are swapped. Any other mode uses labelSorter.
     */
    @Override
    public final int compare(Object o1, Object o2) {

        AppEntry y = (AppEntry) o1;
        AppEntry x = (AppEntry) o2;

        int i = sortMode;

        if (i == 1) {
            long l2 = x.installTime;
            long l1 = y.installTime;

            return Long.compare(l2, l1);
        } else {
            if (i == 2) {
                long l2 = x.updateTime;
                long l1 = y.updateTime;

                return Long.compare(l2, l1);
            }

            // Here o1 and o2 go in their given order, so label order is not reversed as the time
            // modes are.
            return labelSorter.compare(y, x);
        }

    }

    /**
     * getUid returns the entry's user id, not the app's uid.
     */
    public static final class EntryLabelProvider implements SectionIndexer.Provider {

        @Override
        public final CharSequence getLabel(Object e) {

            AppEntry entry = (AppEntry) e;

            return entry.label;
        }

        @Override
        public final int getUid(Object e) {

            AppEntry entry = (AppEntry) e;

            return entry.userId;
        }

        @Override
        public final String getPackageName(Object e) {

            AppEntry entry = (AppEntry) e;

            return entry.packageName;
        }
    }


}

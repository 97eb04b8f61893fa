/*
 * Turns op entries into a flat list of group headers and entries, adding a header each time the
 * group label changes from the previous entry.
 */
package rikka.appops;

import android.os.Build;

import java.util.ArrayList;

import rikka.appops.app.OpEntryCompat;

public final class OpEntryScheduler extends ListStateHolder {
    public OpEntryScheduler(ArrayList<OpEntryCompat> opEntries) {
        // Sorting happens only on API 28 and later; without it, a group label that reappears later
        // gets another header.
        if (Build.VERSION.SDK_INT >= 28) {
            OpSorter.sort(opEntries, new PreferenceCallback(2));
        }
        String group = null;
        for (OpEntryCompat entry : opEntries) {
            if (!ViewUtils.equal(group, OpIconMap.getOpGroupLabel(entry))) {
                group = OpIconMap.getOpGroupLabel(entry);
                addEntry(GroupKind.GROUP, group, OpIconMap.getOpIndex(entry) + 1000L);
            }
            addEntry(EntryKind.ENTRY, entry, entry.getOp() + 2000L);
        }
    }
}

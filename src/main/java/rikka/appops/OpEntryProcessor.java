/*
 * Turns an ordered list of op entries into list rows. A header is inserted whenever an entry's
 * group label differs from the previous entry's, followed by a row for the entry itself. Labels
 * are compared only with the entry just before, so a group split across the list gets a header for
 * each run. For example, labels A, A, B, A yield header A, two rows, header B, a row, header A, a
 * row.
 */
package rikka.appops;

import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class OpEntryProcessor extends ListStateHolder {

    public final void processOpEntries(ArrayList opEntries) {
        if (opEntries.isEmpty()) {
            return;
        }

        Iterator iterator = opEntries.iterator();
        String prevLabel = null;
        while (iterator.hasNext()) {
            Template.GroupOpEntry opEntry = (Template.GroupOpEntry) iterator.next();
            String label = OpIconMap.getOpGroupLabel(opEntry.getOp());
            // prevLabel starts null, so a first entry whose label is null gets no header, because
            // Objects.equals(null, null) is true.
            if (!Objects.equals(prevLabel, label)) {
                addEntry(ItemType.HEADER, label, -1L);
                // From Android 11 on, the storage group's header is followed by a warning row. The
                // warning is skipped only when redirect is supported and the
                // integrations_storage_redirect preference, true by default, is on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!(RedirectManager.isRedirectSupported(AppContext.get().getPackageManager())
                            && Prefs.getPreferences().getBoolean("integrations_storage_redirect", true)) &&
                            Objects.equals(label,
                                    OpIconMap.getOpGroupLabel(PermissionOps.getOpCode("WRITE_EXTERNAL_STORAGE")))) {
                        addEntry(MessageType.WARNING,
                                R.string.storage_permission_29, -1L);
                    }
                }
                prevLabel = label;
            }
            addEntry(OpEntryViewHolder2.sharedPlaceholder,
                    opEntry, -1L);
        }
    }

    public interface OpEntryCallback {

        void onEntryAllowed(Template.GroupOpEntry entry);
        void onEntryDenied(Template.GroupOpEntry entry);

    }
}

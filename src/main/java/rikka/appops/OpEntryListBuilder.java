/*
 * Builds an op list with stable IDs: a header row (ID 1), a package row (ID 2), then op entries
 * with a section row at each group change.
 */
package rikka.appops;

import java.util.List;
import java.util.Objects;

import rikka.appops.app.OpEntryCompat;

public final class OpEntryListBuilder extends ListStateHolder {
    public OpEntryListBuilder(List<OpEntryCompat> list) {
        setHasStableIds(true);
        items.add(new Object());
        refresh();

        addEntry(HeaderViewHolder.HEADER_FACTORY, null, 1);
        addEntry(PackageSource.FACTORY, null, 2);

        // a section header is added whenever the group changes
        String ld = null;
        for (OpEntryCompat compat : list) {
            // Objects.equals tolerates null labels; because ld starts as null, a first entry with
            // a null label gets no section row.
            if (!Objects.equals(ld, OpIconMap.getOpGroupLabel(compat))) {
                ld = OpIconMap.getOpGroupLabel(compat);
                final long opIndex = OpIconMap.getOpIndex(compat) + 1000;
                addEntry(OpSection.FACTORY, ld, opIndex);
            }

            final long num = compat.getOp() + 2000;
            addEntry(OpEntryKind.FACTORY, compat, num);
        }
    }
}

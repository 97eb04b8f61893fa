/*
 * Keeps three parallel lists (creator indices, items and timestamps), so one position refers to
 * the same entry in each. Each entry's timestamp serves as its stable item id.
 */
package rikka.appops;

import java.util.ArrayList;

public class ListStateHolder extends ItemAdapter {
    public final ArrayList timestamps = new ArrayList();

    /**
     * Registered creators are kept, so entries added later reuse their old indices.
     */
    public final void clearAll() {
        ((IndexedLookupTable) this.creators).ids.clear();
        this.items.clear();
        this.timestamps.clear();
    }

    public final <T> void addEntry(BaseViewHolder2.ViewHolderFactory<T> creator, T item, long timestamp) {
        IndexedLookupTable creatorIds = (IndexedLookupTable) this.creators;

        ArrayList creators = creatorIds.items;
        // Creators are deduplicated with indexOf, so entries added with creators A, B, A store the
        // indices 0, 1, 0.
        int index = creators.indexOf(creator);

        if (index == -1) {
            creators.add(creator);
            index = creators.size() - 1;
        }

        creatorIds.ids.add(index);
        this.items.add(item);
        this.timestamps.add(timestamp);
    }

    @Override
    public final long getItemId(int position) {

        return ((Long) this.timestamps.get(position)).longValue();
    }

    @Override
    public final ValueLookup createCreators() {
        // The casts to IndexedLookupTable in clearAll and addEntry depend on this factory.
        return new IndexedLookupTable();
    }
}

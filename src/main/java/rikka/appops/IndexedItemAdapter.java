package rikka.appops;

import java.util.ArrayList;

/**
 * A list adapter whose rows are added one by one, each with the creator that makes its holder, its
 * data and a stable id; commit shows the rows added since the last clear.
 */
public abstract class IndexedItemAdapter extends ItemAdapter<IndexedLookupTable> {
    public final ArrayList<Long> itemIds = new ArrayList<>();

    public IndexedItemAdapter() {
        setHasStableIds(true);
    }

    @Override
    public IndexedLookupTable createCreators() {
        return new IndexedLookupTable();
    }

    public final void addItem(BaseViewHolder2.ViewHolderFactory creator, Object data, long id) {
        int index = creators.items.indexOf(creator);
        if (index < 0) {
            index = creators.items.size();
            creators.items.add(creator);
        }
        creators.ids.add(index);
        items.add(data);
        itemIds.add(id);
    }

    public final void clear() {
        creators.ids.clear();
        items.clear();
        itemIds.clear();
    }

    public final void commit() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return itemIds.get(position);
    }
}

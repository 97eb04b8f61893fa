/*
 * Resolves an adapter position in two steps: the ids list turns the position into a creator index,
 * and the items list turns that index into a view holder factory.
 */
package rikka.appops;

import java.util.ArrayList;

public final class IndexedLookupTable implements ValueLookup {

    public final ArrayList items = new ArrayList();
    public final ArrayList ids = new ArrayList();

    @Override
    public final int findCreatorIndex(ItemAdapter adapter, int position) {
        // ids must hold an Integer at every position asked for; the adapter argument does not
        // affect the result.
        return (Integer) ids.get(position);
    }

    @Override
    public final BaseViewHolder2.ViewHolderFactory getCreator(int index) {
        return (BaseViewHolder2.ViewHolderFactory) items.get(index);
    }
}

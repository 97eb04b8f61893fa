/*
 * Holder whose equality and hash depend only on its items list; two null lists are equal, and a
 * null list hashes to 0.
 */
package rikka.appops;

import java.util.List;

public final class ItemListHolder {
    public List<ItemData> items;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so only another ItemListHolder can
        // be equal.
        if (other == null || ItemListHolder.class != other.getClass()) {
            return false;
        }
        ItemListHolder itemListHolder = (ItemListHolder) other;
        List<ItemData> list = this.items;
        List<ItemData> list2 = itemListHolder.items;
        return list != null ? list.equals(list2) : list2 == null;
    }

    @Override
    public final int hashCode() {
        List<ItemData> list = this.items;
        if (list != null) {
            return list.hashCode();
        }
        return 0;
    }
}

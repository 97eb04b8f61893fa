package rikka.appops;

import java.util.ArrayList;

/**
 * The holder factories of an ItemAdapter by the class of the row's item: a row takes the first
 * factory registered for a class its item is an instance of.
 */
public final class CreatorMap implements ValueLookup {
    public final ArrayList<Class<?>> classes = new ArrayList<>();
    public final ArrayList<BaseViewHolder2.ViewHolderFactory> creators = new ArrayList<>();

    public final void register(Class<?> cls, BaseViewHolder2.ViewHolderFactory creator) {
        classes.add(cls);
        creators.add(creator);
    }

    @Override
    public final int findCreatorIndex(ItemAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isInstance(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final BaseViewHolder2.ViewHolderFactory getCreator(int viewType) {
        return creators.get(viewType);
    }
}

package rikka.appops;

/**
 * Finds the holder factory (creator) of an ItemAdapter's row: the view type of a position is the
 * creator's index.
 */
public interface ValueLookup {
    int findCreatorIndex(ItemAdapter adapter, int position);

    BaseViewHolder2.ViewHolderFactory getCreator(int viewType);
}

package rikka.appops;

/**
 * The rows of the app list, one AppEntry each. tag is the page that answers the rows' taps and
 * tells which apps are selected.
 */
public final class AppListAdapter extends ItemAdapter<ValueLookup> {

    /** What the rows ask of their page. */
    public interface AppListCallback {
        void onAppClick(AppEntry app);

        void onLoadingChanged(boolean loading);

        void onItemClick(AppEntry app);

        void onItemLongClick(AppEntry app);

        boolean isAppSelected(AppEntry app);

        void onSelectionCleared();
    }

    @Override
    public ValueLookup createCreators() {
        return new ValueLookup() {
            @Override
            public int findCreatorIndex(ItemAdapter adapter, int position) {
                return 0;
            }

            @Override
            public BaseViewHolder2.ViewHolderFactory getCreator(int viewType) {
                return AppListViewHolder.CREATOR;
            }
        };
    }
}

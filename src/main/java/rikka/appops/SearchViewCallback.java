package rikka.appops;

/** Told when the search field opens, closes or its text changes. */
public interface SearchViewCallback {
    void onSearchCollapsed();

    void onSearchExpanded();

    void onQueryChanged(String query);
}

package rikka.appops;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

/**
 * Runs the search field of a page's menu (the action view of its action_search item) and keeps
 * its keyword and open state, which the page saves and restores.
 */
public final class SearchViewHelper {
    public String keyword;
    public boolean isSearching;

    /** The state saved under "searchViewHelper:keyword" and "searchViewHelper:isSearching". */
    public static SearchViewHelper restore(Bundle savedInstanceState) {
        SearchViewHelper helper = new SearchViewHelper();
        if (savedInstanceState != null) {
            helper.keyword = savedInstanceState.getString("searchViewHelper:keyword");
            helper.isSearching = savedInstanceState.getBoolean("searchViewHelper:isSearching");
        }
        return helper;
    }

    /** Binds the menu's search field to the callback; an open search is opened again with its keyword. */
    public void setup(final SearchViewCallback callback, Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        final String restoredKeyword = keyword;
        if (isSearching) {
            item.expandActionView();
            searchView.setQuery(restoredKeyword, false);
            callback.onSearchExpanded();
            callback.onQueryChanged(restoredKeyword);
        }
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                isSearching = true;
                callback.onSearchExpanded();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                isSearching = false;
                keyword = null;
                callback.onSearchCollapsed();
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keyword = newText;
                callback.onQueryChanged(newText);
                return true;
            }
        });
    }
}

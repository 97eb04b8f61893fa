package rikka.appops;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import java.util.Collections;

/**
 * The action bar of the app list's multi-select mode, titled with the number of selected apps.
 * Leaving the mode clears the selection.
 */
public final class HomeContextMenuCallback implements ActionMode.Callback {
    public final AppListFragment fragment;

    public HomeContextMenuCallback(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.loadingDialog = null;
        AppListViewModel viewModel = fragment.getViewModel();
        viewModel.selectedApps.clear();
        viewModel.selectionEnabled.setValue(Boolean.FALSE);
        viewModel.selectedAppsData.setValue(Collections.emptyList());
    }
}

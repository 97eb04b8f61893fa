package rikka.appops;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import java.util.Collections;

/**
 * The action bar of the app list's multi-select mode, titled with the number of selected apps;
 * its menu applies a template to the selection. Leaving the mode clears the selection.
 */
public final class HomeContextMenuCallback implements ActionMode.Callback {
    public final AppListFragment fragment;

    public HomeContextMenuCallback(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.app_list_context, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_apply_template) {
            // The dialog answers with the page's tag; the page applies the template to the
            // selected apps (AppListFragment.applyChangesFromIntent).
            Bundle bundle = new Bundle();
            bundle.putString("rikka.appops.extra.UNIQUE_TAG", fragment.uniqueTag);
            ApplyTemplateDialog dialog = new ApplyTemplateDialog();
            dialog.setArguments(bundle);
            dialog.show(fragment.getParentFragmentManager());
            return true;
        }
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

/*
 * Runs the contextual action bar that GroupAppListFragment starts when apps are selected. Its menu
 * can select all apps, invert the selection, or set one mode on every selected app for the ops in
 * the fragment's selected group. onPrepareActionMode hides each set-as item whose mode is missing
 * from the list that getAllowedModes returns. onDestroyActionMode clears the selection and the
 * fragment's actionMode field, so the next selection starts a fresh mode.
 */
package rikka.appops;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rikka.appops.app.OpEntryCompat;

public final class SelectionActionModeCallback implements ActionMode.Callback {
    public final GroupAppListFragment fragment;

    public SelectionActionModeCallback(GroupAppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled = true;
        GroupAppListFragment fragment = this.fragment;
        switch (itemId) {
            case android.R.id.home:
                // Finishing the mode leads to onDestroyActionMode, which clears the selection and
                // redraws the rows.
                actionMode.finish();
                break;
            case R.id.action_select_all:
                {
                    // Clearing first keeps entries that were already selected from being added
                    // twice.
                    fragment.adapter.selection.clearSelection();
                    AppListAdapter2 adapter = fragment.adapter;
                    adapter.selection.selected.addAll(adapter.entries);
                    // Every row is rebound with the SELECTION payload so its checked state
                    // redraws, and invalidate reruns onPrepareActionMode.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), ChangeTypes.SELECTION);
                    fragment.actionMode.setTitle(String.valueOf(adapter.selection.selected.size()));
                    fragment.actionMode.invalidate();
                    break;
                }
            case R.id.action_select_inverse:
                {
                    // Unselected entries are collected before the selection is cleared; clearing
                    // first would leave every entry unselected and invert to all of them. With A
                    // selected out of A, B and C, the new selection is B and C, and the title
                    // reads 2.
                    ArrayList inverse = new ArrayList<>();
                    Iterator iterator = fragment.adapter.entries.iterator();
                    AppListAdapter2 adapter;
                    while (true) {
                        boolean hasNext = iterator.hasNext();
                        adapter = fragment.adapter;
                        if (!hasNext) {
                            break;
                        }
                        AppEntry app = (AppEntry) iterator.next();
                        if (!adapter.selection.isSelected(app)) {
                            inverse.add(app);
                        }
                    }
                    adapter.selection.clearSelection();
                    adapter.selection.selected.addAll(inverse);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), ChangeTypes.SELECTION);
                    fragment.actionMode.setTitle(String.valueOf(adapter.selection.selected.size()));
                    fragment.actionMode.invalidate();
                    break;
                }
            default:
                // Only ids in MenuActionMap.ids set a mode; any other id falls through and returns
                // false.
                if (MenuActionMap.ids.contains(itemId)) {
                    ArrayList selected = fragment.adapter.selection.selected;
                    ArrayList apps = new ArrayList<>();
                    // Only AppEntry objects in the selection are changed.
                    for (Object o : selected) {
                        if (o instanceof AppEntry) {
                            apps.add(o);
                        }
                    }
                    int mode = MenuActionMap.modeFor(itemId);
                    OpRule rule = fragment.selectedGroup.rule;
                    for (AppEntry app : (ArrayList<AppEntry>) apps) {
                        InstanceCache cache = InstanceCache.INSTANCE;
                        String packageName = app.packageName;
                        // Each app's ops come from the cached PackageOpsLiveData for its uid and
                        // package, whose current value must already hold loaded PackageOps.
                        PackageOpsLiveData data = cache.getOrCreate(app.uid, packageName);
                        Iterable entries = ((PackageOps) ((Resource) data.getValue()).data).getEntries();
                        ArrayList matched = new ArrayList<>();
                        for (Object o : entries) {
                            OpEntryCompat entry = (OpEntryCompat) o;
                            // Only the app's entries for ops in the group's rule are changed, and
                            // each is paired with the chosen mode.
                            if (rule.opIds.contains(entry.getOp())) {
                                matched.add(o);
                            }
                        }
                        ArrayList pairs = new ArrayList<>(CollectionUtils.sizeOrDefault(matched));
                        for (OpEntryCompat entry : (ArrayList<OpEntryCompat>) matched) {
                            Integer op = entry.getOp();
                            Integer modeValue = mode;
                            pairs.add(new Pair2(op, modeValue));
                        }
                        String[] permissions = app.permissions;
                        boolean system = app.isSystemApp;
                        // Besides the pairs, launchUpdate gets the app's target SDK, its
                        // permissions and whether it is a system app.
                        PackageOpsLiveData.launchUpdate(data, pairs, app.targetSdkVersion, permissions, system);
                    }
                    // Finishing clears the selection through onDestroyActionMode, so every changed
                    // app is deselected afterwards.
                    actionMode.finish();
                    return true;
                }
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.ops_context, menu);
        MenuItem item = menu.findItem(R.id.menu_set_as).getSubMenu().findItem(R.id.menu_set_as_title);
        // The set-as submenu title is tinted with the theme's colorAccent.
        MenuTitleStyler.applyTitleColor(ViewUtils.resolveColor(android.R.attr.colorAccent, fragment.requireContext().getTheme()), item);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        GroupAppListFragment fragment = this.fragment;
        // Resetting the field lets the fragment's selection listener start a new mode on the next
        // change.
        fragment.actionMode = null;
        AppListAdapter2 adapter = fragment.adapter;
        adapter.selection.clearSelection();
        // The SELECTION_CLEARED payload rebinds every row so the checkmarks disappear.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), ChangeTypes.SELECTION_CLEARED);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        GroupInfo group = fragment.selectedGroup;
        Iterable opIds = group.rule.opIds;
        // Each of the group's op ids is paired with its default mode.
        ArrayList pairs = new ArrayList<>(CollectionUtils.sizeOrDefault(opIds));
        for (Number number : (Iterable<Number>) opIds) {
            int op = number.intValue();
            Integer opValue = op;
            Integer mode = AppOpsUtils.getDefaultMode(op);
            pairs.add(new Pair2(opValue, mode));
        }
        List modes = ViewUtils.getAllowedModes(pairs, 0, null);
        Menu subMenu = menu.findItem(R.id.menu_set_as).getSubMenu();
        // only offer the modes that apply to this group's ops
        Iterator<Integer> iterator = MenuActionMap.ids.iterator();
        while (iterator.hasNext()) {
            int menuId = ((Number) iterator.next()).intValue();
            // An item stays visible only when its mode, as given by MenuActionMap.modeFor, appears
            // in the allowed list.
            subMenu.findItem(menuId).setVisible(modes.contains(MenuActionMap.modeFor(menuId)));
        }
        return true;
    }
}

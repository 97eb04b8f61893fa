/*
 * Drives the contextual action bar for selecting ops on the app detail page, reading and writing
 * the selection held by the fragment's OpsPresenter. onCreateActionMode inflates the menu once,
 * and onPrepareActionMode runs again on every invalidate to hide the mode items the selected ops
 * can't take. A click either rewrites the selection (select all, inverse) or turns it into (op,
 * mode) pairs for AppDetailFragment.applyPendingOps. Ending the mode clears the fragment's
 * actionMode field and the selection, so the next selection change starts a fresh mode.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rikka.appops.app.OpEntryCompat;

public final class AppDetailActionModeCallback implements ActionMode.Callback {

    public final AppDetailFragment fragment;

    public AppDetailActionModeCallback(AppDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Shows only those "set as" mode items that ViewUtils.getAllowedModes allows for the selected ops, given the
     * app's target SDK and permissions.
     */
    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

        AppDetailFragment fragment = this.fragment;
        ArrayList selected = fragment.getAdapterViewModel().selectionTracker.selected;

        ArrayList itemList = new ArrayList();

        // Filters the selection down to OpEntryCompat entries; any other selected object takes no
        // part in the mode check.
        Iterator iterator = selected.iterator();

        while (iterator.hasNext()) {
            Object next = iterator.next();

            if (next instanceof OpEntryCompat) {
                itemList.add(next);
            }
        }

        ArrayList list = new ArrayList(CollectionUtils.sizeOrDefault(itemList));

        Iterator iterator2 = itemList.iterator();

        while (iterator2.hasNext()) {

            OpEntryCompat entry = (OpEntryCompat) iterator2.next();

            int op = entry.getOp();
            Integer intVal = entry.getMode();

            // Each entry becomes a pair of its op code and its current mode, the form
            // getAllowedModes takes.
            Pair2 pair = new Pair2(Integer.valueOf(op), intVal);

            list.add(pair);
        }

        List<Pair2<Integer, Integer>> list2 = list;
        int targetSdk = fragment.getCurrentEntry().targetSdkVersion;
        String[] permissions = fragment.getCurrentEntry().permissions;

        // A missing permission list becomes an empty array, so getAllowedModes always receives a
        // non-null array.
        if (permissions == null) {
            permissions = new String[0];
        }

        String[] permissions2 = permissions;

        List allowedModes = ViewUtils.getAllowedModes(list2, targetSdk, permissions2);

        Menu subMenu = menu.findItem(R.id.menu_set_as).getSubMenu();

        // Each id in MenuActionMap.ids must exist in the set-as submenu, since the findItem result
        // is used without a null check; an item stays visible only when the mode it maps to is in
        // the allowed list.
        Iterator iterator3 = MenuActionMap.ids.iterator();

        while (iterator3.hasNext()) {

            int id = ((Number) iterator3.next()).intValue();

            MenuItem item = subMenu.findItem(id);

            item.setVisible(allowedModes.contains(MenuActionMap.modeFor(id)));
        }

        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

        actionMode.getMenuInflater().inflate(R.menu.ops_context, menu);

        MenuItem item = menu.findItem(R.id.menu_set_as);

        MenuItem titleItem = item.getSubMenu().findItem(R.id.menu_set_as_title);

        Context context = fragment.requireContext();
        Theme theme = context.getTheme();

        // The submenu title takes the theme's accent color.
        int colorAccent = ViewUtils.resolveColor(android.R.attr.colorAccent, theme);

        MenuTitleStyler.applyTitleColor(colorAccent, titleItem);

        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        AppDetailFragment fragment = this.fragment;

        // Clearing the field lets the fragment's selection listener start a new mode on the next
        // change; the whole range is then redrawn with the SELECTION_CLEARED payload so rows drop
        // their checked state.
        fragment.actionMode = null;
        fragment.getAdapterViewModel().selectionTracker.clearSelection();
        fragment.getAdapterViewModel().notifyItemRangeChanged(0, fragment.getAdapterViewModel().getItemCount(), ChangeTypes.SELECTION_CLEARED);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

        AppDetailFragment fragment = this.fragment;
        // Every handled item returns true; only ids outside the cases below reach the final false.
        boolean selected = true;

        int id = item.getItemId();

        switch (id) {

            // Finishing the mode ends in onDestroyActionMode, which clears the selection.
            case android.R.id.home:
                actionMode.finish();
                return selected;

            case R.id.action_select_all:

                ArrayList selectedItems = new ArrayList();

                Iterator items = fragment.getAdapterViewModel().items.iterator();

                while (items.hasNext()) {
                    Object next = items.next();

                    if (next instanceof OpEntryCompat) {

                        int op = ((OpEntryCompat) next).getOp();

                        OpEntryCompat entry = (OpEntryCompat) next;
                        int opInt;

                        opInt = entry.getOp();

                        // Only ops that are their own switch op, as AppOpsUtils.opToSwitch reports
                        // it, are selectable, so entries folded under another switch op are left
                        // out.
                        if (op == AppOpsUtils.opToSwitch(opInt)) {
                            selectedItems.add(next);
                        }
                    }
                }

                // The new selection replaces the old one, then every row is redrawn at its index
                // with the SELECTION payload.
                fragment.getAdapterViewModel().selectionTracker.clearSelection();
                fragment.getAdapterViewModel().selectionTracker.selected.addAll(selectedItems);

                Iterator items2 = fragment.getAdapterViewModel().items.iterator();

                while (items2.hasNext()) {
                    Object next2 = items2.next();
                    int indexOf = fragment.getAdapterViewModel().items.indexOf(next2);
                    fragment.getAdapterViewModel().notifyItemChanged(indexOf, ChangeTypes.SELECTION);
                }

                // The title shows the selected count, and invalidate reruns onPrepareActionMode so
                // the visible modes match the new selection.
                fragment.actionMode.setTitle(String.valueOf(fragment.getAdapterViewModel().selectionTracker.selected.size()));
                fragment.actionMode.invalidate();

                return selected;

            // Inverse keeps the same switch-op rule and takes only entries not selected now; it
            // empties the selected list directly rather than through clearSelection before adding
            // them.
            case R.id.action_select_inverse:

                ArrayList inverseSelectedItems = new ArrayList();

                Iterator items3 = fragment.getAdapterViewModel().items.iterator();

                while (items3.hasNext()) {
                    Object next = items3.next();

                    if (next instanceof OpEntryCompat) {

                        int op = ((OpEntryCompat) next).getOp();

                        OpEntryCompat entry = (OpEntryCompat) next;
                        int opInt;

                        opInt = entry.getOp();

                        if (op == AppOpsUtils.opToSwitch(opInt) && !fragment.getAdapterViewModel().selectionTracker.isSelected((OpEntryCompat) next)) {
                            inverseSelectedItems.add(next);
                        }
                    }
                }

                fragment.getAdapterViewModel().selectionTracker.selected.clear();
                fragment.getAdapterViewModel().selectionTracker.selected.addAll(inverseSelectedItems);

                Iterator items4 = fragment.getAdapterViewModel().items.iterator();

                while (items4.hasNext()) {
                    Object next2 = items4.next();

                    int indexOf = fragment.getAdapterViewModel().items.indexOf(next2);
                    fragment.getAdapterViewModel().notifyItemChanged(indexOf, ChangeTypes.SELECTION);
                }

                fragment.actionMode.setTitle(String.valueOf(fragment.getAdapterViewModel().selectionTracker.selected.size()));
                fragment.actionMode.invalidate();

                return selected;

            default:
                // Any other id listed in MenuActionMap is a set-as item: every selected op is
                // paired with that item's mode, so two ops with mode m give [(op1, m), (op2, m)],
                // and then the mode ends.
                if (MenuActionMap.ids.contains(id)) {

                    ArrayList selected2 = fragment.getAdapterViewModel().selectionTracker.selected;
                    int modeFor = MenuActionMap.modeFor(id);

                    ArrayList arrayList = new ArrayList();

                    for (Object next3 : selected2) {
                        if (next3 instanceof OpEntryCompat) {

                            int opInt = ((OpEntryCompat) next3).getOp();

                            arrayList.add(new Pair2(Integer.valueOf(opInt), Integer.valueOf(modeFor)));
                        }
                    }

                    fragment.applyPendingOps(arrayList);
                    actionMode.finish();

                    return selected;
                }
                break;
        }


        // Unknown ids return false, so the click is not treated as handled here.
        return false;
    }
}

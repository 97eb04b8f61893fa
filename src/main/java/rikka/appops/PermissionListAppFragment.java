/*
 * Shows the apps in one permission group and lets the user allow or deny several of them at once.
 * The group is looked up by the index argument in the groups held by the data fragment. Selection
 * changes from the adapter open a contextual action mode whose title shows the selected count. Its
 * allow and deny items pass the selection to set, which sends a mode-update payload to every row
 * and starts a SetModeFunction job tracked in mCompositeDisposable. mInfo, mAdapter and
 * mRecyclerView are only assigned in onViewCreated, so the menu and selection handlers depend on
 * that having run with group data present.
 */
package rikka.appops;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.support.APIs;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.AppOpsManagerStatic;
import rikka.appops.support.PermissionGroup;
import rikka.appops.support.Settings;
import rikka.appops.support.UserInfoCompat;

public class PermissionListAppFragment extends BaseAppFragment {

    /**
     * Bundle key for the group's position in the data fragment's group list;
     * PermissionListFragment fills it with the clicked row's adapter position.
     */
    public static final String ARG_INDEX = "index";

    /**
     * Group being shown; each entry's ops are resolved against it in applyModeToEntries.
     */
    private PermissionGroup.PermissionGroupInfo mInfo;

    private RecyclerView mRecyclerView;
    private PermissionAdapter mAdapter;

    /**
     * Non-null only while the selection action mode is open; onDestroyActionMode and onDetach
     * clear it, so the next selection change starts a new mode.
     */
    private ActionMode mActionMode;

    /* The result of setting the mode is not used */
    static final void ignoreResult(Integer result) {
    }

    /* Errors while setting the mode are ignored */
    static final void ignoreError(Throwable throwable) {
    }

    /**
     * Works on an independent copy of the given entries, so the job and its result consumer keep
     * the same list even if the selected set changes afterwards. Entries missing from the
     * adapter's list are appended, and every row gets an UPDATE_MODE payload rather than a full
     * rebind. The job is subscribed on IoScheduler's scheduler and observed on MainScheduler's,
     * and ModeResultConsumer receives the same copied list.
     */
    private void set(final List<PermissionGroup.PermissionGroupInfo.Entry> entries, final int mode) {
        List<PermissionGroup.PermissionGroupInfo.Entry> entries_ = new ArrayList<>();
        entries_.addAll(entries);
        for (PermissionGroup.PermissionGroupInfo.Entry entry : entries_) {
            if (!mAdapter.getEntries().contains(entry)) {
                mAdapter.getEntries().add(entry);
            }
        }
        /* Update changes */
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), PermissionPayload.UPDATE_MODE);

        mCompositeDisposable.add(
                EntryObservables.create(new SetModeFunction(this, entries_, mode))
                        .subscribeOn(IoScheduler.getInstance())
                        .observeOn(MainScheduler.getInstance())
                        .doOnNext(new ModeResultConsumer(this, entries_))
                        .subscribe(ModeSuccessConsumer.INSTANCE, ModeErrorConsumer.INSTANCE));
    }

    /**
     * Blocking work for one mode change, done in list order. For each entry, all of its ops in
     * mInfo are set to mode for its uid and package in one setPackageOp call. The returned
     * PackageOps replace the entry's own, and the entry is marked allowed only for MODE_ALLOWED,
     * so MODE_IGNORED marks it not allowed. An exception from setPackageOp stops the loop, leaving
     * later entries unchanged; otherwise the result is always 0.
     */
    final Integer applyModeToEntries(List<PermissionGroup.PermissionGroupInfo.Entry> entries,
                                     int mode) {
        for (PermissionGroup.PermissionGroupInfo.Entry entry : entries) {
            final int[] ops = entry.getOps(mInfo);
            final String packageName = entry.getPackageName();
            final AppOpsManagerCompat.PackageOps result =
                    AppOpsManagerCompat.setPackageOp(entry.getUid(), packageName, ops, mode);
            entry.setPackageOps(result);
            entry.setAllowed(mode == AppOpsManagerStatic.MODE_ALLOWED);
        }
        return 0;
    }

    /**
     * Entries not in the adapter's list are simply not removed. The notified range uses the count
     * after removal, so the REMOVED payload only reaches rows still present.
     */
    final void removeEntries(List<PermissionGroup.PermissionGroupInfo.Entry> entries) {
        for (PermissionGroup.PermissionGroupInfo.Entry entry : entries) {
            mAdapter.getEntries().remove(entry);
        }
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(),
                PermissionPayload.REMOVED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment's onPrepareOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the mode started from the old activity, so a selection change
        // after reattaching starts a new one.
        mActionMode = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_toggle:
                // No model change: every row only gets a REFRESH payload, so the bound views
                // redraw.
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), ListPayload.REFRESH);
                return true;

            case R.id.action_show_system:
                // Flips the check mark and passes the new state to the filter under the item's id,
                // the same key onViewCreated uses for the initial state.
                item.setChecked(!item.isChecked());
                mAdapter.getFilter().setChecked(item.getItemId(), item.isChecked());
                return true;
            default:
                if (APIs.getImpl() == null) {
                    /* Nothing happen when impl is null */
                    break;
                }
                /* Go back when a user is selected */
                for (UserInfoCompat user : APIs.getUsers()) {
                    // Menu item ids for users are compared directly with user ids. A match pops
                    // back to the group list and returns false, leaving the event to other
                    // handlers.
                    if (user.id == item.getItemId()) {
                        getFragmentManager().popBackStack();
                        return false;
                    }
                }
                // Any other item goes to the base class.
                return super.onOptionsItemSelected(item);
        }

        /* Not handled when impl is null */
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // These calls do the reverse of PermissionListFragment.onPrepareOptionsMenu for scan,
        // settings and toggle.
        menu.findItem(R.id.action_scan_app).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_toggle).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without groups the index argument can't be resolved, so the screen leaves before any
        // field is set.
        if (getDataFragment().getGroups() == null) {
            /* No data, go back */
            getFragmentManager().popBackStack();
            return;
        }
        // An index outside the group list throws here.
        mInfo = getDataFragment().getGroups().get(getArguments().getInt(ARG_INDEX));

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        RecyclerViewHelper.setup(mRecyclerView);

        mAdapter = new PermissionAdapter(mInfo);
        // The first change starts the action mode, each change sets the title to the selected
        // count, and clearing finishes the mode.
        mAdapter.getSelection().setCallback(new SelectionCallback() {
            // False only between allow/deny and the next onDestroyActionMode, which then skips
            // SELECTION_END because set has already sent UPDATE_MODE to every row. Every destroy
            // resets it to true.
            private boolean notifyOnDestroy = true;
            @Override
            public void onSelectionChanged() {
                if (mActionMode == null) {
                    mActionMode = getActivity().startActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            switch (item.getItemId()) {
                                case android.R.id.home:
                                    /* Exit selection mode */
                                    mode.finish();
                                    return true;
                                case R.id.action_select_all:
                                    // Adds every visible entry to the selected set, refreshes the
                                    // rows with a SELECTION payload and writes the new count into
                                    // the title.
                                    mAdapter.getSelection().setEnabled(false);
                                    mAdapter.getSelection().getSelectedEntries().addAll(mAdapter.getVisibleEntries());
                                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), PermissionPayload.SELECTION);
                                    mActionMode.setTitle(String.valueOf(mAdapter.getSelection().getSelectedEntries().size()));
                                    return true;
                                case R.id.action_select_invert:
                                    // Built before setEnabled(false) is called, so isSelected is
                                    // read from the selection as it stood when the item was
                                    // clicked.
                                    final List<PermissionGroup.PermissionGroupInfo.Entry> inverted = new ArrayList<>();
                                    for (PermissionGroup.PermissionGroupInfo.Entry entry : mAdapter.getVisibleEntries()) {
                                        if (!mAdapter.getSelection().isSelected(entry)) {
                                            inverted.add(entry);
                                        }
                                    }
                                    mAdapter.getSelection().setEnabled(false);
                                    mAdapter.getSelection().getSelectedEntries().addAll(inverted);
                                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), PermissionPayload.SELECTION);
                                    mActionMode.setTitle(String.valueOf(mAdapter.getSelection().getSelectedEntries().size()));
                                    return true;
                                case R.id.action_allow:
                                case R.id.action_deny:
                                    // Allow maps to MODE_ALLOWED and deny to MODE_IGNORED; set
                                    // receives the live selected set and copies it itself.
                                    PermissionListAppFragment.this
                                            .set(mAdapter.getSelection().getSelectedEntries(),
                                                    item.getItemId() == R.id.action_allow
                                                            ? AppOpsManagerStatic.MODE_ALLOWED
                                                            : AppOpsManagerStatic.MODE_IGNORED);
                                    // Set before finishing, so onDestroyActionMode sees it.
                                    notifyOnDestroy = false;
                                    mode.finish();
                                    return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            mode.getMenuInflater().inflate(R.menu.action_mode, menu);
                            return true;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Cleared so the next selection change creates a new mode.
                            mActionMode = null;

                            mAdapter.getSelection().setEnabled(false);
                            if (notifyOnDestroy) {
                                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), PermissionPayload.SELECTION_END);
                            }
                            notifyOnDestroy = true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // False reports that the menu was not changed.
                            return false;
                        }
                    });
                }
                // Runs on every change, including the first one right after the mode starts.
                mActionMode.setTitle(String.valueOf(mAdapter.getSelection().getSelectedEntries().size()));
            }

            @Override
            public void onSelectionCleared() {
                if (mActionMode != null) {
                    // Finishing leads to onDestroyActionMode, which disables the selection and
                    // resets the rows.
                    mActionMode.finish();
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Initial system-app filter state comes from the show_system_app setting, false when
        // unset.
        mAdapter.getFilter().setChecked(R.id.action_show_system, Settings.getBoolean("show_system_app", false), false);

        mAdapter.setEntries(mInfo.getEntries());

        // Up navigation and the group label as title are set only when the activity has an action
        // bar.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setTitle(mInfo.getLabel());
        }
    }
}

/*
 * Loads the installed packages of the current user with their app ops, groups the apps by
 * permission and lists the groups; tapping a group opens PermissionListAppFragment inside this
 * fragment. refresh runs an Rx chain built on LoadPackagesAction that collects the emitted items
 * into a list, maps it with GroupsMapper and hands the result to ShowGroupsConsumer or
 * ShowErrorConsumer. Alongside it, loadPackages emits one AppInfo per package, attachPackages
 * turns a package list into sorted groups, and showGroups stores groups in the data fragment that
 * the child fragment reads by index. mUserId and mCustomizedCount record what the data was loaded
 * for, so onResume reloads when either changes, and both are kept in saved state.
 */
package rikka.appops;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rikka.appops.support.APIs;
import rikka.appops.support.AlwaysShownOpHelper;
import rikka.appops.support.AppInfo;
import rikka.appops.support.AppOpsHelper;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.PermissionGroup;
import rikka.appops.support.UserHelper;

public class PermissionListFragment extends BaseListFragment {

    /**
     * Saved-state key for mCustomizedCount; the user id is saved under the literal key "user_id".
     */
    public static final String KEY_CUSTOM_COUNT = "custom_count";

    private GroupAdapter mAdapter;

    /**
     * User whose data is shown; set in onCreate on a fresh start, or in onViewStateRestored after
     * a restore.
     */
    private Integer mUserId;
    /**
     * Always-shown op count taken at the last refresh and compared in onResume.
     */
    private Integer mCustomizedCount;

    /**
     * Orders denied entries before allowed ones: denied against allowed gives -1, allowed against
     * denied gives 1, and equal states give 0. A stable sort such as Collections.sort therefore
     * keeps tied entries in their previous order.
     */
    static final int compareByAllowed(PermissionGroup.PermissionGroupInfo.Entry e1,
                               PermissionGroup.PermissionGroupInfo.Entry e2) {
        if (!e1.isAllowed() && e2.isAllowed())
            return -1;
        else if (e1.isAllowed() && !e2.isAllowed())
            return 1;
        return 0;
    }

    /**
     * Each group is offered every app and decides through checkAndAddPackage whether to take it;
     * its entries are then sorted with EntryComparator.ALLOWED_FIRST.
     */
    static final List<PermissionGroup.PermissionGroupInfo> attachPackages(List<AppInfo> packageList) {
        for (PermissionGroup.PermissionGroupInfo group : PermissionGroup.getList()) {
            for (AppInfo info : packageList) {
                group.checkAndAddPackage(info);
            }
            Collections.sort(group.getEntries(), EntryComparator.ALLOWED_FIRST);
        }
        return PermissionGroup.getList();
    }

    /**
     * May run once the fragment has no activity, so a null activity is checked first.
     */
    final void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
    
    /**
     * Blocking load. PermissionGroup and APIs are initialised first, and progress text is updated
     * at each stage. Each installed package of the current user, fetched with GET_PERMISSIONS,
     * then becomes an AppInfo carrying its ops and is passed to emitter.onNext. onComplete follows
     * the last package.
     */
    final void loadPackages(Context context, ItemEmitter emitter) {
        PermissionGroup.init();
        APIs.init(context);
        updateProgress(R.string.progress_init_backend);

        /* Called for its side effects only */
        APIs.getUsers();

        int userId = UserIdHelper.getCurrentUserId();

        // Posted through the list view, so the runnable runs on the main thread and not in this
        // loading code.
        mList.post(new InvalidateMenuRunnable(this));

        UserHandle userHandle = UserHelper.getUserInfo(userId).getUserHandle();
        updateProgress(R.string.progress_init_packages);

        List<PackageInfo> installedPackages = APIs.getInstalledPackages(PackageManager.GET_PERMISSIONS, userId);

        int size = installedPackages.size();
        int index = 0;

        for (PackageInfo pi : installedPackages) {
            // This app's own package is skipped, so the progress index stops one below size: with
            // 120 packages including this one, progress ends at 119 of 120.
            if (pi.packageName.equals("rikka.appops")) {
                continue;
            }

            // Incrementing before formatting makes the first package read as 1 of size;
            // Locale.ENGLISH keeps the digits independent of the device locale.
            updateProgress(String.format(Locale.ENGLISH, getString(R.string.progress), ++index, size));

            // Ops are read by the app's uid and package name and passed with the package info to
            // processPackageOps, then attached to the AppInfo.
            AppOpsManagerCompat.PackageOps packageOps =
                    AppOpsManagerCompat.getPackageOp(
                            pi.applicationInfo.uid, pi.packageName);

            AppOpsHelper.processPackageOps(packageOps, pi);

            AppInfo info = AppInfo.create(userId, userHandle, pi, context.getPackageManager());
            info.packageOps = packageOps;
            emitter.onNext(info);
        }

        emitter.onComplete();
    }

    /**
     * Groups go into the data fragment first so PermissionListAppFragment can find them by index;
     * then the progress view is swapped for the list.
     */
    final void showGroups(List<PermissionGroup.PermissionGroupInfo> groupInfos) {
        getDataFragment().setGroups(groupInfos);
        mAdapter.setGroups(groupInfos);

        mProgressContainer.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    final void showError(Throwable throwable) {
        ErrorHelper.show(getFragmentManager(), throwable);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // On restore the user id comes from onViewStateRestored instead.
        if (savedInstanceState == null) {
            mUserId = UserIdHelper.getCurrentUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                checkAvailability();
                return true;

            case R.id.action_show_system:
                // Returning false after the rebind lets the event keep propagating to other
                // handlers.
                mAdapter.notifyDataSetChanged();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_sort).setVisible(false);
        menu.findItem(R.id.action_toggle).setVisible(false);

        menu.findItem(R.id.action_scan_app).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the current user differs from the loaded one or the always-shown op count
        // has changed since the last refresh; otherwise it only rebinds rows. A null field skips
        // its check.
        if ((mUserId != null && mUserId != UserIdHelper.getCurrentUserId()) ||
                (mCustomizedCount != null && mCustomizedCount != AlwaysShownOpHelper.count())) {
            /* User has been changed */
            /* or custom operations changed */
            mUserId = UserIdHelper.getCurrentUserId();
            checkAvailability();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null fields are left out; onViewStateRestored reads a missing key as -1 and leaves the
        // field unset.
        if (mUserId != null)
            outState.putInt("user_id", mUserId);
        if (mCustomizedCount != null)
            outState.putInt(KEY_CUSTOM_COUNT, mCustomizedCount);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new GroupAdapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                         int position) {
                onBindGroup((GroupViewHolder) holder, position);
            }

            @Override
            public void onBindGroup(final GroupViewHolder holder, int position) {
                super.onBindGroup(holder, position);

                // Each bind attaches a new GroupClickListener holding this adapter and the holder.
                holder.itemView.setOnClickListener(new GroupClickListener(this, holder));
            }

            // Turns off the content's layout transition, which refresh sets again, and passes the
            // holder's current adapter position, the same index into the data fragment's groups
            // that showGroups gave the adapter.
            final void openGroup(GroupViewHolder holder, View view) {
                mContent.setLayoutTransition(null);

                Fragment fragment = new PermissionListAppFragment();

                Bundle bundle = new Bundle();
                bundle.putInt(PermissionListAppFragment.ARG_INDEX, holder.getAdapterPosition());

                fragment.setArguments(bundle);

                // Added to the back stack, so back, or popBackStack from
                // PermissionListAppFragment, returns to the group list.
                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter, R.anim.fragment_exit)
                        .replace(R.id.fragment, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        };
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.setAdapter(mAdapter);
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        if (savedInstanceState == null) {
            // After a restore, onViewStateRestored decides whether to load.
            checkAvailability();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            List<PermissionGroup.PermissionGroupInfo> groups = null;

            PermissionDataFragment dataFragment = getDataFragment();

            if (dataFragment != null)
                groups = dataFragment.getGroups();

            // Groups still held by the data fragment are reused; a reload happens only when none
            // are held.
            if (groups != null) {
                mAdapter.setGroups(groups);
                endProgress();
            } else {
                checkAvailability();
            }

            // -1 marks a missing key, so the field keeps its current value.
            int userId = savedInstanceState.getInt("user_id", -1);
            if (userId != -1)
                mUserId = userId;

            int customCount = savedInstanceState.getInt(KEY_CUSTOM_COUNT, -1);
            if (customCount != -1)
                mCustomizedCount = customCount;
        }
    }
    
    @Override
    public void refresh() {
        Context appContext = getApplicationContext();

        mContent.setLayoutTransition(new LayoutTransition());
        mCustomizedCount = AlwaysShownOpHelper.count();

        mCompositeDisposable.clear();
        mCompositeDisposable.add(
                PackageObservables.create(new LoadPackagesAction(this, appContext))
                        .toList()
                        .map(GroupsMapper.FUNCTION)
                        .subscribeOn(IoScheduler.getInstance())
                        .observeOn(MainScheduler.getInstance())
                        .subscribe(new ShowGroupsConsumer(this), new ShowErrorConsumer(this)));
    }
}

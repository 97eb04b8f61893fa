/*
 * Builds the app detail page: a swipe-to-refresh list of one app's ops grouped under headers, with
 * warning and tip rows above them. App info from AppDetailViewModel.getAppInfo reaches
 * AppDetailDataObserver, which stores the entry in the OpsPresenter and starts the ops load.
 * Loaded ops come back through entryListLazy to updateOpsList, which rebuilds every row. Selecting
 * rows opens AppDetailActionModeCallback, whose mode choices return through applyPendingOps, and
 * broadcast receivers registered in onCreate handle links and the template dialog.
 */
package rikka.appops;

import androidx.fragment.app.FragmentActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rikka.appops.allops.AllOpsActivity;
import rikka.appops.app.OpEntryCompat;
import rikka.appops.settings.SettingsActivity;
import rikka.widget.borderview.BorderRecyclerView;

public final class AppDetailFragment extends BaseFragment {

    public static final int DEFAULT_POSITION = 0;

    /**
     * One observer instance is made on first use and reused, so every ops load feeds the same
     * callback.
     */
    public final SynchronizedLazy entryListLazy = new SynchronizedLazy(() -> (Observer<Resource<PackageOps>>) resource -> {
        // Loaded ops rebuild the list while the view is there.
        if (resource.status == 1 && resource.data != null && AppDetailFragment.this.binding != null) {
            updateOpsList(resource.data);
        }
    });

    /**
     * The list adapter is created on first use and needs the fragment attached, since
     * requireContext throws otherwise; row clicks go to OpEntryClickListener.
     */
    public final SynchronizedLazy adapterViewModel = new SynchronizedLazy(() -> {
        OpsPresenter presenter = new OpsPresenter();
        presenter.context = requireContext();
        presenter.listener = new OpEntryClickListener(AppDetailFragment.this);
        return presenter;
    });

    /**
     * Set in onCreateView and nulled in onDestroyView; code that can run without a view must check
     * it.
     */
    public SwipeRecyclerHolder binding;

    public final ViewModelLazy appOpsViewModel = new ViewModelLazy(new MappedSupplier(new ParentFragmentProvider(this)),
            () -> new AppDetailViewModel(), AppDetailViewModel.class);


    /**
     * Non-null only while the selection action mode is open; the selection listener uses null to
     * decide whether to start a new mode.
     */
    public ActionMode actionMode;

    /**
     * When set, onResume reloads the ops, provided app info is present.
     */
    public boolean pendingReload;

    @Override
    public final View onCreateView(LayoutInflater infla, ViewGroup group, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.app_detail, group, false);

        int id = android.R.id.list;
        // The root layout must contain android.R.id.list; without it creation fails here, with the
        // resource name in the message.
        BorderRecyclerView list = (BorderRecyclerView) ViewUtils.findRequiredView(view, id);

        if (list == null) {
            String s = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + s);
        }

        // The root view itself is the SwipeRefreshLayout, so it is passed to the holder twice.
        SwipeRefreshLayout srl = (SwipeRefreshLayout) view;
        binding = new SwipeRecyclerHolder(srl, list, srl);

        return srl;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setHasOptionsMenu(true);

        // Broadcasts for the system settings and app info links go to helper receivers built
        // around this fragment.
        registerReceiver(new ActionDispatcher(0, this), "rikka.appops.action.OPEN_SYSTEM_SETTINGS");
        registerReceiver(new ActionConsumer(this, 0), "rikka.appops.action.OPEN_APP_INFO");
        registerReceiver((context, intent) -> {
            // Opens the list of all ops only for this app's token, as the other links do.
            if (ViewUtils.areEqual(intent.getStringExtra("rikka.appops.extra.TOKEN"), String.valueOf(getCurrentEntry().hashCode()))) {
                startActivity(new Intent(requireContext(), AllOpsActivity.class));
            }
        }, "rikka.appops.action.OPEN_ALL_OPERATIONS");
        registerReceiver((context, intent) -> {
            // The template chosen in this page's dialog goes to the app's ops, which come back to
            // the list when set.
            Template template = intent.getParcelableExtra("rikka.appops.extra.DATA");
            // A missing template, or a tag other than this fragment's uniqueTag, makes the
            // broadcast a no-op here.
            if (template == null || !ViewUtils.areEqual(intent.getStringExtra("rikka.appops.extra.UNIQUE_TAG"), uniqueTag)) {
                return;
            }
            AppEntry entry = getCurrentEntry();
            getViewModel().getPackageOps().applyTemplate(template, entry.targetSdkVersion, entry.permissions, entry.isSystemApp);
        }, "rikka.appops.action.APPLY_TEMPLATE_DIALOG_SELECTED");

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        FragmentActivity context = requireActivity();

        SwipeRefreshLayout refreshLayout = binding.emptyRefreshLayout;
        refreshLayout.setOnRefreshListener(() -> {
            // A pull reads the app's ops again.
            refreshLayout.setRefreshing(false);
            AppEntry entry = getCurrentEntry();
            getViewModel().getPackageOps().refresh(entry.targetSdkVersion, entry.permissions);
        });

        int[] colorArray = new int[]{
                ViewUtils.resolveColor(android.R.attr.colorAccent,
                        refreshLayout.getContext().getTheme())
        };
        refreshLayout.setColorSchemeColors(colorArray);

        int progressStart = (int) ViewUtils.getProgressOffset(
                refreshLayout.getContext().getTheme());
        // The spinner travels 64 dp past its start: at density 3 and a start of 100 px it ends at
        // 292 px.
        int progressEnd = (int) (64 * refreshLayout.getResources()
                .getDisplayMetrics().density + progressStart);

        refreshLayout.setProgressViewOffset(false, progressStart, progressEnd);

        // setupRecyclerView
        RecyclerView recyclerView = binding.recyclerView;

        recyclerView.setAdapter(getAdapterViewModel());
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);

        recyclerView.setAdapter(recyclerView.getAdapter());

        // The first selection change opens the action mode; later ones invalidate it so
        // onPrepareActionMode recomputes the mode items, and the title is always the selected
        // count.
        getAdapterViewModel().selectionTracker.listener = new SelectionListener() {
            @Override
            public final void onSelectionChanged() {
                if (actionMode == null) {
                    actionMode = ((Activity) context).startActionMode(
                            new AppDetailActionModeCallback(AppDetailFragment.this));
                } else {
                    actionMode.invalidate();
                }
                actionMode.setTitle(String
                        .valueOf(getAdapterViewModel().selectionTracker.selected.size()));
            }

            @Override
            public final void onSelectionCleared() {
                // A cleared selection ends any open mode.
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        };

        // App info is observed for the view's lifetime, through ForwardingObserver into
        // AppDetailDataObserver.
        LiveData liveData3 = getViewModel().getAppInfo();
        AppDetailDataObserver dataObserver = new AppDetailDataObserver(this, context);
        liveData3.observe(getViewLifecycleOwner(), new ForwardingObserver(dataObserver));
    }

    public final OpsPresenter getAdapterViewModel() {

        return (OpsPresenter) adapterViewModel.getValue();
    }

    public final AppDetailViewModel getViewModel() {

        return (AppDetailViewModel) appOpsViewModel.getValue();
    }

    /**
     * Assumes app info has loaded: it throws when no value is set and returns null when the data
     * is missing, unlike applyPendingOps, which checks both.
     */
    public final AppEntry getCurrentEntry() {

        Resource resource = (Resource) getViewModel().getAppInfo().getValue();

        return (AppEntry) resource.data;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The debug item is hidden every time the menu is prepared.
        menu.findItem(R.id.action_debug).setVisible(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_apply_template:
                // When AppGlobals is enabled, the template dialog opens with this fragment's
                // uniqueTag, which the APPLY_TEMPLATE_DIALOG_SELECTED receiver checks; otherwise
                // the templates settings screen opens.
                if (AppGlobals.isEnabled()) {
                    String tag = uniqueTag;
                    Bundle bundle = new Bundle();
                    bundle.putString("rikka.appops.extra.UNIQUE_TAG", tag);
                    ApplyTemplateDialog dialog = new ApplyTemplateDialog();
                    dialog.setArguments(bundle);

                    dialog.show(getParentFragmentManager());
                } else {
                    Intent intent = new Intent(requireContext(), SettingsActivity.class);
                    intent.setAction("rikka.appops.settings.TEMPLATES");
                    startActivity(intent);
                }

                return true;
            case R.id.action_reset:
                // Reset asks first; only the neutral OK button runs ResetClickListener.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());

                builder.setTitle(R.string.reset_settings_dialog_title);
                builder.setMessage(R.string.reset_settings_dialog_message);
                builder.setNeutralButton(android.R.string.ok, new ResetClickListener(this));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();

                return true;

            case R.id.action_debug:
                (new ClipboardFragment()).show(getParentFragmentManager());

                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_detail, menu);
    }

    /**
     * Takes (op code, mode) pairs and hands them to the ops LiveData with the app's target SDK,
     * permissions and system flag; it returns with nothing changed when app info or its data is
     * missing.
     */
    public final void applyPendingOps(List<Pair2<Integer, Integer>> list) {
        Resource resource = (Resource) getViewModel().getAppInfo().getValue();

        AppEntry content;

        if (resource != null) {

            content = (AppEntry) resource.data;
        } else {
            content = null;
        }

        if (content == null) {
            return;
        }

        resource = (Resource) getViewModel().getAppInfo().getValue();

        content = (AppEntry) resource.data;

        PackageOpsLiveData updateLiveData = getViewModel().getPackageOps();
        PackageOpsLiveData.launchUpdate(updateLiveData, list, content.targetSdkVersion, content.permissions, content.isSystemApp);
    }

    public final void updateOpsList(PackageOps packageOps) {

        OpsPresenter adapter = getAdapterViewModel();

        // The presenter keeps the ops so the code below reads them from there; the rows are then
        // rebuilt from empty.
        adapter.packageOps = packageOps;

        AppEntry entry = adapter.entry;

        boolean isSystem = entry.isSystemApp;

        int uid = entry.uid;
        // An Android uid is the user id times 100000 plus an app id, so the remainder is the app
        // id: uid 1010123 gives 10123, inside the 10000 to 19999 app range. Outside that range the
        // core app warning shows; inside it, system apps get their own warning.
        int uidWithUser = uid % 100000;

        boolean isApp = uidWithUser >= 10000 && uidWithUser <= 19999;
        boolean hint = Prefs.getPreferences().getBoolean("detail_show_multi_select_mode_tip", true);

        adapter.clear();

        // Each row kind passes its own long value: 1 for the detail row, 3 for a warning, 5 for
        // the shared uid, 7 for the tip, 101 for empty, 2000 plus the group index for headers,
        // 10000 for the storage note and 1000 plus the op code for op rows, so op 5 gives 1005.
        adapter.addItem(OpLevels.DETAIL, entry, 1L);

        if (!isApp) {
            adapter.addItem(OpLevels.CORE_APP, R.string.core_app_warning, 3L);
        } else if (isSystem) {
            adapter.addItem(OpLevels.SYSTEM_APP, R.string.system_app_warning, 3L);
        }

        String text = entry.sharedUserId;

        if (text != null) {
            Context context = adapter.context;

            // The shared user id is wrapped in a medium-weight font tag, and the whole string is
            // parsed as HTML.
            String string = context.getString(R.string.shared_user_id_tip, "<font face=\"sans-serif-medium\">" + text + "</font>");

            adapter.addItem(OpLevels.SHARED_UID, Host.fromHtml(string, 0, null, 7), 5L);
        }

        if (hint) {
            adapter.addItem((BaseViewHolder2.ViewHolderFactory) adapter.tipLazy.getValue(), R.string.multi_selection_tip, 7L);
        }

        if (adapter.packageOps != null) {
            // hasStorageOp tells whether any entry shares the group label of
            // WRITE_EXTERNAL_STORAGE; the scan stops at the first match.
            int writexternalstorage = AppOpsUtils.getOpCode("WRITE_EXTERNAL_STORAGE");

            List entries = adapter.packageOps.getEntries();

            boolean hasStorageOp = false;
            if (!entries.isEmpty()) {

                Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                    if (ViewUtils.isEqual(OpIconMap.getOpGroupLabel((OpEntryCompat) iterator.next()), OpIconMap.getOpGroupLabel(writexternalstorage))) {
                        hasStorageOp = true;
                        break;
                    }
                }
            }


            // scopedStorage ends up true only on API 29+ when targetSdk >= 30, or when targetSdk
            // is 29 and isLegacy is not set.
            boolean isQOrAbove = Build.VERSION.SDK_INT >= 29;
            boolean scopedStorage = true;
            if (isQOrAbove) {

                if (entry.targetSdkVersion < 29 || entry.isLegacy) {

                    if (entry.targetSdkVersion < 30) {
                        scopedStorage = false;
                    }
                }

            } else {
                scopedStorage = false;
            }


            // Under scoped storage with no entry in the storage group, a WRITE_EXTERNAL_STORAGE
            // entry is added and the entries are resorted so the storage header and note appear;
            // the entry itself gets no row below and is removed again after the loop.
            if (!hasStorageOp && scopedStorage) {
                adapter.packageOps.getOrCreateOp(writexternalstorage);
                adapter.packageOps.getEntries().sort(new OpEntryComparator());
            }

            List entries2 = adapter.packageOps.getEntries();

            if (entries2.isEmpty()) {
                adapter.addItem(OpLevels.EMPTY, entry, 101L);
            } else {
                String lastGroup = null;

                // Rows are built from a copy, which OpSorter sorts only on API 28 and up.
                ArrayList list = new ArrayList(adapter.packageOps.getEntries());

                if (Build.VERSION.SDK_INT >= 28) {
                    OpSorter.sort(list);
                }

                for (OpEntryCompat op : (ArrayList<OpEntryCompat>) list) {
                    // A header is added each time the group label differs from the previous
                    // entry's, so each group's entries must sit together to get one header per
                    // group.
                    if (!ViewUtils.isEqual(lastGroup, OpIconMap.getOpGroupLabel(op))) {

                        int opIndex = OpIconMap.getOpIndex(op);
                        lastGroup = OpIconMap.getOpGroupLabel(op);

                        long index = opIndex;
                        Object data1 = lastGroup;
                        adapter.addItem(OpLevels.HEADER, data1, 2000L + index);

                        if (scopedStorage && ViewUtils.isEqual(lastGroup, OpIconMap.getOpGroupLabel(writexternalstorage))) {
                            adapter.addItem(OpLevels.STORAGE, R.string.storage_permission_29, 10000L);
                        }
                    }

                    // The added storage entry and RUN_ANY_IN_BACKGROUND never get a row of their
                    // own.
                    if (op.getOp() == writexternalstorage && !hasStorageOp && scopedStorage || op.getOp() == AppOpsUtils.getOpCode("RUN_ANY_IN_BACKGROUND")) {
                        continue;
                    }

                    long opValue = op.getOp();
                    adapter.addItem(OpEntryItemBinder.FORMAT_SPEC, op, 1000L + opValue);
                }
            }

            if (!hasStorageOp && scopedStorage) {
                adapter.packageOps.removeOp(writexternalstorage);
            }
        }

        // The rows added since clear are committed only here, after the ops section.
        adapter.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A pending reload is skipped while the activity's UI state has status 2 or app info
        // hasn't loaded; a missing UI state counts as status 0.
        if (pendingReload) {
            Resource resource = (Resource) ((AppOpsActivity) requireActivity()).getViewModel().getUiState().getValue();

            int status = resource != null ? resource.status : 0;

            if (status != 2) {
                Resource resource2 = (Resource) getViewModel().getAppInfo().getValue();
                AppEntry appEntry;

                if (resource2 != null) {
                    appEntry = (AppEntry) resource2.data;
                } else {
                    appEntry = null;
                }

                if (appEntry != null) {
                    PackageOpsLiveData packageOps = getViewModel().getPackageOps();
                    packageOps.refresh(appEntry.targetSdkVersion, appEntry.permissions);
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // With binding null, entryListLazy's observer stops rebuilding the list, and the action
        // mode reference is dropped along with the view.
        binding = null;

        actionMode = null;
    }


    /**
     * Sets the action bar text for the page; the activity passed in is not kept.
     */
    public static final class AppDetailHeader {

        public final AppEntry entry;

        public AppDetailHeader(BaseThemedActivity context, AppEntry entry) {
            this.entry = entry;
        }

        public final void onSlide(float offset) {
        }

        public final void onSetup(ActionBar actionBar) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setSubtitle((CharSequence) null);
        }

        /**
         * The title is the app label, and a subtitle with the user's name shows only when the app
         * belongs to a user other than the current one.
         */
        public final void onSetupDialog(ActionBar actionBar) {
            actionBar.setTitle(entry.label);

            int user = UserNameFormatter.currentUserId();

            if (entry.userId != user) {
                actionBar.setSubtitle(UserNameFormatter.forUser(entry.userId).name);
            } else {
                actionBar.setSubtitle((CharSequence) null);
            }
        }
    }
}

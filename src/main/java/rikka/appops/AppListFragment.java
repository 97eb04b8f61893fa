/*
 * Shows the installed apps in a pull-to-refresh list and lets the user select apps, search them
 * and apply a template to the selection. State lives in a fragment-scoped AppListViewModel.
 * LiveData observers tie it to the views: the host activity's UI state starts or clears a load,
 * sortedApps fills the adapter, and selectionEnabled and selectedAppsData drive the action mode.
 * The binding exists only between onCreateView and onDestroyView. searchViewHelper is set in
 * onViewCreated, so the menu and state-saving methods rely on that having run.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import rikka.appops.appdetail.AppDetailActivity;
import rikka.widget.borderview.BorderRecyclerView;

public final class AppListFragment extends BaseFragment implements AppListAdapter.AppListCallback {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Restored in onViewCreated and read without a null check in onSaveInstanceState and
     * onCreateOptionsMenu.
     */
    public SearchViewHelper searchViewHelper;
    /**
     * Non-null only while the view exists; the observers use the view lifecycle owner, so they
     * never touch it after onDestroyView.
     */
    public AppListBinding binding;

    /**
     * The owner lambda returns this fragment, so the view model is scoped to it and built by
     * AppListViewModel::new on the first getValue.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy<>(() -> this, AppListViewModel::new, AppListViewModel.class);

    public AppListViewModel getViewModel() {
        return (AppListViewModel) viewModel.getValue();
    }

    /**
     * Built once on first getValue; the same adapter is handed to each new RecyclerView, so items
     * outlive a view recreation.
     */
    public final SynchronizedLazy adapter = new SynchronizedLazy(new AdapterFactory());

    private final class AdapterFactory extends Lambda implements Function0 {
        AdapterFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            ItemAdapter adapter = new AppListAdapter();
            // The fragment implements AppListCallback and is stored as the adapter's tag.
            adapter.tag = AppListFragment.this;
            return adapter;
        }
    }

    /**
     * Holds the selection ActionMode; it is finished when the selection empties or a template is
     * applied, and dropped in onDestroyView.
     */
    public ActionMode loadingDialog;

    public AppListFragment() {
        // Without this the fragment never receives onCreateOptionsMenu or onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    /**
     * Wires every observer. All of them use the view lifecycle owner, so they stop with the view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reacts to the host activity's UI state: status 1 starts a reload in the view model
        // scope, and any other status clears sortedApps and hides the list.
        final class ServiceStateHandler extends Lambda implements Function1 {
            ServiceStateHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                Resource resource = (Resource) o;
                switch (resource.status) {
                    case 1: {
                        AppListViewModel appListViewModel = getViewModel();
                        Context context = requireContext();
                        // The old list goes before the load starts: the load runs on another
                        // thread and can fill allApps before launch returns here.
                        List list = appListViewModel.allApps;
                        list.clear();
                        list.addAll(list);
                        // The context is taken before launching, and the work runs in the view
                        // model scope, so it is tied to the view model rather than to the view.
                        ViewUtils.launch(ViewModelKt.getViewModelScope(appListViewModel), null,
                                (scope, continuation) -> new AppListInvalidateCoroutine(appListViewModel, context).run((kotlin.coroutines.Continuation) continuation), 3);
                        break;
                    }
                    default: {
                        // A null sortedApps makes SortedAppsHandler map the status to 0 and take
                        // its default branch, which also hides the list.
                        getViewModel().sortedApps.setValue(null);
                        binding.root.setVisibility(View.GONE);
                    }
                }
                return UnitSingleton.INSTANCE;
            }
        }
        ((AppOpsActivity) requireActivity()).getViewModel().getUiState().observe(getViewLifecycleOwner(), new FunctionObserver(new ServiceStateHandler()));

        final class AppsStateHandler extends Lambda implements Function1 {
            AppsStateHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                Resource resource = (Resource) o;
                Object data;
                // On status 3 with data, the payload is a pair of a string resource id and its
                // format arguments, shown as the loading message. It is skipped while the page is
                // hidden.
                if (resource.status == 3 && !isHidden() && (data = resource.data) != null) {
                    AppOpsActivity activity = getHostActivity();
                    if (activity != null) {
                        Pair2 pair = (Pair2) data;
                        int resId = ((Number) pair.first).intValue();
                        Object[] args = (Object[]) pair.second;
                        // Arrays.copyOf hands getString a fresh varargs array.
                        activity.showMessage(getString(resId, Arrays.copyOf(args, args.length)));
                    }
                } else if (resource.status == 1) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Triggers onPrepareOptionsMenu again, which shows the options and search
                        // items only once apps has status 1.
                        activity.invalidateOptionsMenu();
                    }
                }
                return UnitSingleton.INSTANCE;
            }
        }
        getViewModel().apps.observe(getViewLifecycleOwner(), new FunctionObserver(new AppsStateHandler()));

        final class SortedAppsHandler extends Lambda implements Function1 {
            SortedAppsHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                Resource resource = (Resource) o;
                // A null resource or status 0 goes to the default branch. Other statuses are
                // mapped by EnumCompat.ordinal onto the case labels.
                int status = resource != null ? resource.status : 0;
                switch (status == 0 ? -1 : EnumCompat.ordinal(status)) {
                    case 0: /* loaded */ {
                        // While the page is hidden, the indicator and list visibility are left
                        // alone, but the adapter below is still refilled so it is current when
                        // shown.
                        if (!isHidden()) {
                            AppOpsActivity activity = getHostActivity();
                            if (activity != null) {
                                activity.hideLoading();
                            }
                            activity = getHostActivity();
                            if (activity != null) {
                                activity.hideViews();
                            }

                            binding.root.setVisibility(View.VISIBLE);
                        }

                        AppListAdapter appListAdapter = (AppListAdapter) adapter.getValue();
                        List<AppEntry> apps = (List<AppEntry>) resource.data;
                        // The items are replaced wholesale and every row is redrawn; resource.data
                        // must be a non-null list here, or the loop throws.
                        appListAdapter.items.clear();
                        for (AppEntry app : apps) {
                            appListAdapter.items.add(app);
                        }
                        appListAdapter.notifyDataSetChanged();
                        break;
                    }
                    // On an error, the activity's indicator shows the error's message and the list
                    // stays hidden until data arrives.
                    case 1: /* error */ {
                        AppOpsActivity activity = getHostActivity();
                        if (activity != null) {
                            activity.showMessage(resource.error.getMessage());
                        }
                        binding.root.setVisibility(View.GONE);
                        break;
                    }
                    case 2:
                        binding.root.setVisibility(View.GONE);
                        break;
                    default:
                        binding.root.setVisibility(View.GONE);
                }

                return UnitSingleton.INSTANCE;
            }
        }
        getViewModel().sortedApps.observe(getViewLifecycleOwner(), new FunctionObserver(new SortedAppsHandler()));

        final class SelectionModeHandler extends Lambda implements Function1 {
            SelectionModeHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                // The LiveData value is unboxed, so it must be a Boolean, not null.
                final boolean enabled = (boolean) o;
                final AppOpsActivity activity = getHostActivity();

                // Only turning selection on is handled here; turning it off happens in
                // SelectedAppsHandler when the selection empties.
                if (enabled) {
                    ActionMode actionMode = activity.startSupportActionMode(new HomeContextMenuCallback(AppListFragment.this));
                    if (actionMode != null) {
                        List<AppEntry> selectApps = (List<AppEntry>) getViewModel().selectedAppsData.getValue();
                        // The title is the selected count, e.g. three selected apps give "3".
                        actionMode.setTitle(String.valueOf(selectApps != null ? selectApps.size() : null));
                        loadingDialog = actionMode;
                    }
                }

                return UnitSingleton.INSTANCE;
            }
        }
        getViewModel().selectionEnabled.observe(getViewLifecycleOwner(), new FunctionObserver(new SelectionModeHandler()));

        final class SelectedAppsHandler extends Lambda implements Function1 {
            SelectedAppsHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                List<AppEntry> selectedApps = (List<AppEntry>) o;
                // An empty selection ends selection mode: the action mode is finished,
                // selectionEnabled becomes FALSE and the view model's selectedApps is cleared.
                // Otherwise only the title count is updated.
                if (selectedApps.isEmpty()) {
                    if (loadingDialog != null) {
                        loadingDialog.finish();
                    }
                    AppListViewModel appListViewModel = getViewModel();
                    appListViewModel.selectionEnabled.setValue(Boolean.FALSE);
                    appListViewModel.selectedApps.clear();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.setTitle(String.valueOf(selectedApps.size()));
                    }
                }

                Object payload = ChangeTypes.DEFAULT;
                // Rebinds the attached rows so their selected state matches the new list.
                notifyVisibleItemsChanged();
                return UnitSingleton.INSTANCE;
            }
        }
        getViewModel().selectedAppsData.observe(getViewLifecycleOwner(), new FunctionObserver(new SelectedAppsHandler()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; its root must be a
        // SwipeRefreshLayout, or the cast below throws.
        View root = getLayoutInflater().inflate(R.layout.app_list, container, false);

        int id = android.R.id.list;
        BorderRecyclerView listView = (BorderRecyclerView) ViewUtils.findChildViewById(root, id);
        // A missing list view fails at once, naming the resource in the message.
        if (listView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    root.getResources().getResourceName(id)));
        }

        // The root view fills both the root and the swipe-layout slots of the binding.
        binding = new AppListBinding((SwipeRefreshLayout) root, listView, (SwipeRefreshLayout) root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SwipeRefreshLayout gg = binding.swipeRefreshLayout;
        gg.setOnRefreshListener(new SwipeRefreshListener(gg, this));
        gg.setColorSchemeColors(ViewUtils.resolveColor(android.R.attr.colorAccent, gg.getContext().getTheme()));
        // Starts below the action bar. For example, a 112 px action bar at density 2.0 gives an
        // end offset of 128 + 112 = 240 px.
        int progressViewStartOffset = (int) ViewUtils.getActionBarSize(gg.getContext().getTheme());
        // the indicator ends 64dp below its start offset
        gg.setProgressViewOffset(false, progressViewStartOffset,
                (int) (64 * gg.getResources().getDisplayMetrics().density + progressViewStartOffset));

        BorderRecyclerView listView = binding.list;
        // The lazily built adapter is reused, so a recreated view shows the items at once.
        listView.setAdapter((AppListAdapter) adapter.getValue());
        RecyclerViewHelper.setOverScroll(listView, true, true);
        RecyclerViewHelper.setupScrollBar(binding.swipeRefreshLayout, listView);
        // savedInstanceState is null on the first creation; the helper is restored from it either
        // way.
        searchViewHelper = SearchViewHelper.restore(savedInstanceState);
    }

    /**
     * Makes the app bar lift according to the list's scroll; when no host activity is found,
     * nothing happens.
     */
    public void updateLiftOnScroll() {
        AppBarBaseActivity activity = getHostActivity();
        if (activity != null) {
            activity.getAppBarLayout().setLiftOnScrollTargetViewId(binding.list.getId());
        }
    }

    /**
     * While selectionEnabled is TRUE, a tap toggles selection. Otherwise it opens the detail
     * screen with the entry as an extra.
     */
    @Override
    public void onAppClick(AppEntry app) {
        if (ViewUtils.areEqual(getViewModel().selectionEnabled.getValue(), Boolean.TRUE)) {
            getViewModel().toggleSelection(app);
        } else {
            Context context = requireContext();
            Intent intent = new Intent(context, AppDetailActivity.class);
            intent.putExtra("rikka.appops.intent.extra.APP_INFO", app);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Only the end of loading matters: if sortedApps has status 1, the same reveal steps as in
        // the loaded branch run.
        if (!loading) {
            Resource resource = (Resource) getViewModel().sortedApps.getValue();
            if ((resource != null ? resource.status : 0) == 1) {
                AppOpsActivity activity = getHostActivity();
                if (activity != null) {
                    activity.hideLoading();
                }
                activity = getHostActivity();
                if (activity != null) {
                    activity.hideViews();
                }

                binding.root.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AppEntry app) {
        // A click only starts selection mode and is ignored once it is on. Otherwise the app is
        // toggled first and then selectionEnabled is set to TRUE.
        if (ViewUtils.areEqual(getViewModel().selectionEnabled.getValue(), Boolean.TRUE)) {
            return;
        }

        getViewModel().toggleSelection(app);
        getViewModel().selectionEnabled.setValue(Boolean.TRUE);
    }

    @Override
    public void onItemLongClick(AppEntry app) {
        // In selection mode a long click toggles the app; otherwise it starts selection mode with
        // this app, as onItemClick does.
        if (ViewUtils.areEqual(getViewModel().selectionEnabled.getValue(), Boolean.TRUE)) {
            getViewModel().toggleSelection(app);
            return;
        }

        getViewModel().toggleSelection(app);
        getViewModel().selectionEnabled.setValue(Boolean.TRUE);
    }

    /**
     * An app counts as selected only while selectionEnabled is TRUE and the app is in
     * selectedAppsData.
     */
    @Override
    public boolean isAppSelected(AppEntry app) {
        if (!ViewUtils.areEqual(getViewModel().selectionEnabled.getValue(), Boolean.TRUE)) {
            return false;
        }
        List<AppEntry> selectedApps = (List<AppEntry>) getViewModel().selectedAppsData.getValue();
        // A null list means nothing is selected; membership uses AppEntry's equals.
        return selectedApps != null && selectedApps.contains(app);
    }

    @Override
    public void onSelectionCleared() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment outlives its view, so the binding and action mode are released here to
        // avoid holding the destroyed views.
        binding = null;
        loadingDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // uniqueTag is what applyChangesFromIntent compares against incoming intents; the search
        // keyword and state are saved beside it.
        outState.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", uniqueTag);
        SearchViewHelper searchViewHelper = this.searchViewHelper;
        outState.putString("searchViewHelper:keyword", searchViewHelper.keyword);
        outState.putBoolean("searchViewHelper:isSearching", searchViewHelper.isSearching);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchViewHelper searchViewHelper = this.searchViewHelper;
        searchViewHelper.setup(new SearchViewCallback() {
            @Override
            public void onSearchCollapsed() {
                AppListViewModel viewModel = AppListFragment.this.getViewModel();
                // Collapsing search turns search off, reapplies the view options and rebuilds the
                // menu; expanding only turns search on and reapplies the options.
                viewModel.searchEnabled = false;
                viewModel.invalidateViewOptions();
                Activity activity = AppListFragment.this.getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onSearchExpanded() {
                AppListViewModel viewModel = AppListFragment.this.getViewModel();
                viewModel.searchEnabled = true;
                viewModel.invalidateViewOptions();
            }

            @Override
            public void onQueryChanged(String s) {
                // A null query becomes "". Otherwise it is trimmed and lower-cased with the
                // ENGLISH locale, so "  Camera " becomes "camera" whatever the device language.
                // Only a changed query reapplies the view options.
                String trim = "";
                if (s != null) {
                    trim = StringsKt.trim((CharSequence) s)
                            .toString();
                    if (trim != null) {
                        trim = trim.toLowerCase(Locale.ENGLISH);
                    }
                }

                AppListViewModel viewModel = AppListFragment.this.getViewModel();
                if (!ViewUtils.areEqual(trim, viewModel.query)) {
                    viewModel.query = trim;
                    viewModel.invalidateViewOptions();
                }
            }
        }, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Resource resource = (Resource) getViewModel().apps.getValue();
        // The sort item is always shown; options and search appear only when apps has status 1.
        boolean loaded = (resource != null ? resource.status : 0) == 1;
        menu.findItem(R.id.action_sort).setVisible(true);
        menu.findItem(R.id.action_options).setVisible(loaded);
        menu.findItem(R.id.action_search).setVisible(loaded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Broadcasts of the template-selected action go to an ActionConsumer bound to this
        // fragment.
        registerReceiver(new ActionConsumer(this, 1),
                "rikka.appops.action.APPLY_TEMPLATE_DIALOG_SELECTED");
    }

    /**
     * Applies the Template carried by the intent to every selected app. Intents tagged for another
     * fragment instance, or without a Template, are ignored.
     */
    public void applyChangesFromIntent(Context context, Intent intent) {
        if (!ViewUtils.areEqual(intent.getStringExtra("rikka.appops.extra.UNIQUE_TAG"), uniqueTag))
            return;
        Template item = intent.getParcelableExtra("rikka.appops.extra.DATA");
        if (item == null) {
            return;
        }

        // A copy, so removing system apps leaves the LiveData's list untouched; the current value
        // must be non-null for the ArrayList constructor.
        List<AppEntry> selectedApps = new ArrayList<>((Collection<AppEntry>) getViewModel().selectedAppsData.getValue());
        // null when the intent does not say whether system apps are skipped
        boolean[] skipSystemApps;
        if (!intent.hasExtra("rikka.appops.extra.SKIP_SYSTEM_APPS")) {
            skipSystemApps = null;
        } else {
            skipSystemApps = new boolean[]{
                    intent.getBooleanExtra("rikka.appops.extra.SKIP_SYSTEM_APPS", true)};
        }

        // Absent extra: ask the user if any system app is selected. Extra true: drop system apps.
        // Extra false: keep every app.
        if (skipSystemApps == null) {
            int systemCount = 0;
            for (AppEntry app : selectedApps) {
                if (app.isSystemApp) {
                    systemCount += 1;
                }
            }

            // With system apps selected, a dialog offers skip, cancel or include, and nothing is
            // applied here. For example, five selected apps of which two are system give a plural
            // title built with the count 2. With no system apps, the code falls through and
            // applies the template to all.
            if (systemCount > 0) {
                FragmentActivity activity = this.getActivity();
                // Without an activity no dialog is shown, and nothing is applied.
                if (activity != null) {
                    MaterialAlertDialogBuilder mad = new MaterialAlertDialogBuilder(activity);
                    mad.setTitle(activity.getResources().getQuantityString(
                            R.plurals.include_system_apps_dialog_title, systemCount, systemCount));
                    mad.setMessage(R.string.include_system_apps_dialog_message);
                    mad.setNeutralButton(R.string.include_system_apps_dialog_button_skip,
                            new SkipSystemAppsListener(context, intent, this));
                    mad.setNegativeButton(android.R.string.cancel, null);
                    mad.setPositiveButton(android.R.string.ok, new IncludeSystemAppsListener(context, intent, this));
                    AlertDialog dialog = mad.create();
                    dialog.show();
                }
                return;
            }
        } else if (skipSystemApps[0]) {
            // Iterating a copy avoids a ConcurrentModificationException; remove(Object) drops the
            // first equal entry.
            List<AppEntry> selectedAppsCopy = new ArrayList<>(selectedApps);
            for (AppEntry app : selectedAppsCopy) {
                if (app.isSystemApp) {
                    selectedApps.remove(app);
                }
            }
        }

        if (loadingDialog != null) {
            loadingDialog.finish();
        }
        for (AppEntry app : selectedApps) {
            // Each app goes through the instance cached for its uid and package name.
            InstanceCache.INSTANCE.getOrCreate(app.uid, app.packageName)
                    .applyTemplate(item, app.targetSdkVersion, app.permissions, app.isSystemApp);
        }
        if (loadingDialog != null) {
            loadingDialog.finish();
        }

        Object payload = ChangeTypes.DEFAULT;
        // Rows are rebound so the selection marks are redrawn.
        notifyVisibleItemsChanged();
    }

    /**
     * Walks the attached child views, maps each to its adapter position and notifies it with the
     * SELECTION payload, so the adapter can rebind only the selection state. Null children are
     * skipped. This needs the binding, so it is only valid while the view exists.
     */
    public void notifyVisibleItemsChanged() {
        Object cT = ChangeTypes.SELECTION;
        BorderRecyclerView listView = binding.list;
        for (int i = 0, childCount = listView.getChildCount(); i <= childCount; i++) {
            View itemView = listView.getChildAt(i);
            if (itemView == null)
                continue;

            listView.getAdapter().notifyItemChanged(listView.getChildAdapterPosition(itemView), cT);
        }
    }
}

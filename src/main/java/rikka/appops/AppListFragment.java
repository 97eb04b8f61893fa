package rikka.appops;

import kotlin.jvm.internal.Lambda;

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
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import rikka.appops.appdetail.AppDetailActivity;
import rikka.widget.borderview.BorderRecyclerView;

/**
 * Shows the installed-app list. It observes AppListViewModel LiveData and acts as the adapter's
 * callback for taps, long-presses and selection state.
 */
public final class AppListFragment extends BaseFragment implements AppListAdapter.AppListCallback {
    public static final int DEFAULT_INDEX = 0;

    public SearchViewHelper searchViewHelper;
    public AppListBinding binding;

    /**
     * The view model is resolved lazily on the first getViewModel() call, not at construction.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy(new OwnerStoreProducer(new FragmentOwner(this)), ViewModelStoreProvider.INSTANCE, AppListViewModel.class);

    public AppListViewModel getViewModel() {
        return (AppListViewModel) viewModel.getValue();
    }

    /**
     * The adapter is built once, on first getValue(), and tagged with this fragment.
     */
    public final SynchronizedLazy adapter = new SynchronizedLazy(new AdapterFactory());

    private final class AdapterFactory extends Lambda implements Callback2 {
        AdapterFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            ItemAdapter adapter = new AppListAdapter();
            adapter.tag = AppListFragment.this;
            return adapter;
        }
    }

    public ContextualActionMode loadingDialog;

    public AppListFragment() {
        o();
    }

    /**
     * Wires every observer. The service state is observed with the activity as owner. The others
     * use the view lifecycle owner, so they stop with the view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final class ServiceStateHandler extends Lambda implements UnaryFunction {
            ServiceStateHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                Resource resource = (Resource) o;
                // Status 1 starts loading apps in the view model's scope. Any other status clears
                // rawApps and hides the list.
                switch (resource.status) {
                    case 1: {
                        AppListViewModel appListViewModel = getViewModel();
                        Context context = requireContext();
                        ServiceStateViewModel serviceStateViewModel = getServiceStateViewModel();
                        MathUtils.launch(MathUtils.getViewModelScope(appListViewModel), null,
                                new LoadAppsTask(appListViewModel, context, serviceStateViewModel, null), 3);
                        List list = appListViewModel.appsCache;
                        list.clear();
                        list.addAll(list);
                        break;
                    }
                    default: {
                        getViewModel().rawApps.表以为酱就赢啦(null);
                        binding.root.setVisibility(View.GONE);
                    }
                }
                return UnitSingleton.INSTANCE;
            }
        }
        getServiceStateViewModel().serviceState.observe(requireActivity(), new FunctionObserver(new ServiceStateHandler()));

        final class AppsStateHandler extends Lambda implements UnaryFunction {
            AppsStateHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                Resource resource = (Resource) o;
                Object data;
                // On status 3 with data, the payload is a pair of a string resource id and its
                // format arguments, shown as an error message. It is skipped while 嗡嗡嗡() is true.
                if (resource.status == 3 && !嗡嗡嗡() && (data = resource.data) != null) {
                    AppOpsActivity activity = getAppOpsActivity();
                    if (activity != null) {
                        ValuePair pair = (ValuePair) data;
                        int resId = ((Number) pair.first).intValue();
                        Object[] args = (Object[]) pair.second;
                        activity.showErrorMessage(getString(resId, Arrays.copyOf(args, args.length)));
                    }
                } else if (resource.status == 1) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
                return UnitSingleton.INSTANCE;
            }
        }
        getViewModel().apps.observe(getViewLifecycleOwner(), new FunctionObserver(new AppsStateHandler()));

        final class SortedAppsHandler extends Lambda implements UnaryFunction {
            SortedAppsHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                Resource resource = (Resource) o;
                // A null resource maps to -1 and falls through to the default branch, which hides
                // the list.
                int status = resource != null ? resource.status : 0;
                switch (status == 0 ? -1 : EnumUtils.ordinal(status)) {
                    case 0: /* loaded */ {
                        if (!嗡嗡嗡()) {
                            AppOpsActivity activity = getAppOpsActivity();
                            if (activity != null) {
                                activity.hideLoading();
                            }
                            activity = getAppOpsActivity();
                            if (activity != null) {
                                activity.hideViews();
                            }

                            binding.root.setVisibility(View.VISIBLE);
                        }

                        // Items are replaced as a whole and then fully notified, because a new
                        // sorted list can differ in any position.
                        AppListAdapter appListAdapter = (AppListAdapter) adapter.getValue();
                        List<AppEntry> apps = (List<AppEntry>) resource.data;
                        appListAdapter.items.clear();
                        for (AppEntry app : apps) {
                            appListAdapter.items.add(app);
                        }
                        appListAdapter.notifyDataSetChanged();
                        break;
                    }
                    // While loading, the activity's indicator shows the resource message and the
                    // list stays hidden until data arrives.
                    case 1: /* loading */ {
                        AppOpsActivity activity = getAppOpsActivity();
                        if (activity != null) {
                            activity.showLoading(resource.message);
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

        final class SelectionModeHandler extends Lambda implements UnaryFunction {
            SelectionModeHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                final boolean enabled = (boolean) o;
                final androidx.appcompat.app.g activity = getAppOpsActivity();

                // Opens a contextual action mode titled with the selection size. It is kept in
                // loadingDialog so the selection handler can retitle or finish it.
                if (enabled) {
                    ContextualActionMode actionMode = activity.嘟嘟噜().好饿呀(new HomeContextMenuCallback(AppListFragment.this));
                    if (actionMode != null) {
                        List<AppEntry> selectApps = (List<AppEntry>) getViewModel().selectedAppsData.getValue();
                        actionMode.setTitle(String.valueOf(selectApps != null ? selectApps.size() : null));
                        loadingDialog = actionMode;
                    }
                }

                return UnitSingleton.INSTANCE;
            }
        }
        getViewModel().showSystemAppsData.observe(getViewLifecycleOwner(), new FunctionObserver(new SelectionModeHandler()));

        final class SelectedAppsHandler extends Lambda implements UnaryFunction {
            SelectedAppsHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                List<AppEntry> selectedApps = (List<AppEntry>) o;
                // An empty selection ends the action mode and resets the selection flags and set.
                // Otherwise the title tracks the count.
                if (selectedApps.isEmpty()) {
                    if (loadingDialog != null) {
                        loadingDialog.finish();
                    }
                    AppListViewModel appListViewModel = getViewModel();
                    appListViewModel.selectionEnabled.表以为酱就赢啦(Boolean.FALSE);
                    appListViewModel.selectedApps.clear();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.setTitle(String.valueOf(selectedApps.size()));
                    }
                }

                Object payload = ChangeTypes.DEFAULT;
                // Rebinds only the attached rows, with a selection payload, instead of the whole
                // list.
                notifyVisibleItemsChanged();
                return UnitSingleton.INSTANCE;
            }
        }
        getViewModel().selectedAppsData.observe(getViewLifecycleOwner(), new FunctionObserver(new SelectedAppsHandler()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getLayoutInflater().inflate(R.layout.app_list, container, false);

        int id = android.R.id.list;
        // The layout must contain android.R.id.list. If it is absent, the exception names the
        // missing resource.
        BorderRecyclerView listView = (BorderRecyclerView) MathUtils.findChildViewById(root, id);
        if (listView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    root.getResources().getResourceName(id)));
        }

        // The inflated root is a SwipeRefreshLayout and fills both the root and the refresh-layout
        // slots.
        binding = new AppListBinding((SwipeRefreshLayout) root, listView, (SwipeRefreshLayout) root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SwipeRefreshLayout gg = binding.swipeRefreshLayout;
        gg.setOnRefreshListener(new SwipeRefreshListener(gg, this));
        gg.setColorSchemeColors(MathUtils.resolveColor(android.R.attr.colorAccent, gg.getContext().getTheme()));
        // The indicator starts one action-bar height down, below the app bar. For example, 112 px
        // with density 2.0 gives a range of 112 to 240 px.
        int progressViewStartOffset = (int) MathUtils.getActionBarSize(gg.getContext().getTheme());
        // the indicator ends 64dp below its start offset
        gg.乌龟(progressViewStartOffset,
                (int) (64 * gg.getResources().getDisplayMetrics().density + progressViewStartOffset));

        BorderRecyclerView listView = binding.list;
        listView.setAdapter((AppListAdapter) adapter.getValue());
        RecyclerViewHelper.setOverScroll(listView, true, true);
        RecyclerViewHelper.setupScrollBar(binding.swipeRefreshLayout, listView);
        // Search state comes from the bundle keys written in onSaveInstanceState.
        searchViewHelper = SearchViewHelper.restore(savedInstanceState);
    }

    @Override
    public void updateLiftOnScroll() {
        AppBarBaseActivity activity = getAppOpsActivity();
        if (activity != null) {
            activity.getAppBarLayout().setLiftOnScrollTargetView(binding.list);
        }
    }

    /**
     * While showSystemAppsData is TRUE, a tap toggles selection. Otherwise it opens the detail
     * screen with the entry as an extra.
     */
    @Override
    public void onAppClick(AppEntry app) {
        if (MathUtils.areEqual(getViewModel().showSystemAppsData.getValue(), Boolean.TRUE)) {
            getViewModel().toggleSelection(app);
        } else {
            Context context = requireContext();
            Intent intent = new Intent(context, AppDetailActivity.class);
            intent.putExtra("rikka.appops.intent.extra.APP_INFO", app);
            context.startActivity(intent);
        }
    }

    /**
     * Once loading ends while sortedApps has status 1, the overlays are hidden and the list is
     * shown.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        if (!loading) {
            Resource resource = (Resource) getViewModel().sortedApps.getValue();
            if ((resource != null ? resource.status : 0) == 1) {
                AppOpsActivity activity = getAppOpsActivity();
                if (activity != null) {
                    activity.hideLoading();
                }
                activity = getAppOpsActivity();
                if (activity != null) {
                    activity.hideViews();
                }

                binding.root.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AppEntry app) {
        if (MathUtils.areEqual(getViewModel().showSystemAppsData.getValue(), Boolean.TRUE)) {
            return;
        }

        getViewModel().toggleSelection(app);
        getViewModel().selectionEnabled.表以为酱就赢啦(Boolean.TRUE);
    }

    /**
     * A long-press always toggles selection. Outside that mode it also switches selectionEnabled
     * on.
     */
    @Override
    public void onItemLongClick(AppEntry app) {
        if (MathUtils.areEqual(getViewModel().showSystemAppsData.getValue(), Boolean.TRUE)) {
            getViewModel().toggleSelection(app);
            return;
        }

        getViewModel().toggleSelection(app);
        getViewModel().selectionEnabled.表以为酱就赢啦(Boolean.TRUE);
    }

    /**
     * An app counts as selected only while showSystemAppsData is TRUE and the app is in
     * selectedAppsData.
     */
    @Override
    public boolean isAppSelected(AppEntry app) {
        if (!MathUtils.areEqual(getViewModel().showSystemAppsData.getValue(), Boolean.TRUE)) {
            return false;
        }
        List<AppEntry> selectedApps = (List<AppEntry>) getViewModel().selectedAppsData.getValue();
        return selectedApps != null && selectedApps.contains(app);
    }

    @Override
    public void onSelectionCleared() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding and action mode are dropped with the view. View-lifecycle observers are
        // already stopped by now.
        binding = null;
        loadingDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves uniqueTag, which applyChangesFromIntent compares to pick its broadcasts, together
        // with the search keyword and mode.
        outState.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", uniqueTag);
        SearchViewHelper searchViewHelper = this.searchViewHelper;
        if (searchViewHelper == null) {
            searchViewHelper = null;
        }
        outState.putString("searchViewHelper:keyword", searchViewHelper.keyword);
        outState.putBoolean("searchViewHelper:isSearching", searchViewHelper.isSearching);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchViewHelper searchViewHelper = this.searchViewHelper;
        if (searchViewHelper == null) {
            searchViewHelper = null;
        }
        searchViewHelper.setup(new SearchViewCallback() {
            @Override
            public void onSearchCollapsed() {
                AppListViewModel viewModel = AppListFragment.this.getViewModel();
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
                String trim = "";
                if (s != null) {
                    trim = StringUtils.trim(s)
                            .toString();
                    if (trim != null) {
                        trim = trim.toLowerCase(Locale.ENGLISH);
                    }
                }

                AppListViewModel viewModel = AppListFragment.this.getViewModel();
                if (!MathUtils.areEqual(trim, viewModel.query)) {
                    viewModel.query = trim;
                    viewModel.invalidateViewOptions();
                }
            }
        }, menu);
    }

    /**
     * Sort is always visible. View options and search appear only once apps has status 1.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Resource resource = (Resource) getViewModel().apps.getValue();
        boolean loaded = (resource != null ? resource.status : 0) == 1;
        menu.findItem(R.id.action_sort).setVisible(true);
        menu.findItem(R.id.action_view_options).setVisible(loaded);
        menu.findItem(R.id.action_search).setVisible(loaded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The template choice from the apply dialog arrives as this broadcast action.
        registerActionReceiver(new ActionConsumer(this, 1),
                "rikka.appops.action.APPLY_TEMPLATE_DIALOG_SELECTED");
    }

    /**
     * Applies the chosen template to every selected app. Intents whose tag differs from uniqueTag,
     * or that have no DATA, are ignored.
     */
    public void applyChangesFromIntent(Context context, Intent intent) {
        if (!MathUtils.areEqual(intent.getStringExtra("rikka.appops.extra.UNIQUE_TAG"), uniqueTag))
            return;
        TemplateItem item = intent.getParcelableExtra("rikka.appops.extra.DATA");
        if (item == null) {
            return;
        }

        // A copy, so that dropping system apps leaves the view model's list unchanged.
        List<AppEntry> selectedApps = new ArrayList<>((Collection<AppEntry>) getViewModel().selectedAppsData.getValue());
        // null when the intent does not say whether system apps are skipped
        boolean[] skipSystemApps;
        if (!intent.hasExtra("rikka.appops.extra.SKIP_SYSTEM_APPS")) {
            skipSystemApps = null;
        } else {
            skipSystemApps = new boolean[]{
                    intent.getBooleanExtra("rikka.appops.extra.SKIP_SYSTEM_APPS", true)};
        }

        // With no skip decision in the intent, any selected system app triggers a prompt. The skip
        // and include listeners get this same intent, and nothing is applied here.
        if (skipSystemApps == null) {
            int systemCount = 0;
            for (AppEntry app : selectedApps) {
                if (app.isSystemApp) {
                    systemCount += 1;
                }
            }

            if (systemCount > 0) {
                FragmentActivity activity = this.getActivity();
                if (activity != null) {
                    AlertDialogBuilder mad = new AlertDialogBuilder(activity);
                    // With 3 system apps, the plural form for 3 is chosen and 3 is formatted into
                    // it.
                    mad.params.title = activity.getResources().getQuantityString(
                            R.plurals.include_system_apps_dialog_title, systemCount, systemCount);
                    mad.setMessageRes(R.string.include_system_apps_dialog_message);
                    mad.setNeutralButtonRes(R.string.include_system_apps_dialog_button_skip,
                            new SkipSystemAppsListener(context, intent, this));
                    mad.setCancelButton(null);
                    mad.setDoNotSkipButton(new IncludeSystemAppsListener(context, intent, this));
                    AlertDialog dialog = mad.create();
                    dialog.setOnShowListener(new DialogShowListener(dialog, activity));
                    dialog.show();
                }
                return;
            }
        } else if (skipSystemApps[0]) {
            // Iterates over a copy, since removing from the list being iterated by for-each throws
            // ConcurrentModificationException.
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
            // Each app goes through the instance cached for its userId and package name.
            InstanceCache.INSTANCE.getOrCreate(app.userId, app.packageName)
                    .applyTemplate(item, app.uid, app.permissions, app.isSystemApp);
        }
        if (loadingDialog != null) {
            loadingDialog.finish();
        }

        Object payload = ChangeTypes.DEFAULT;
        notifyVisibleItemsChanged();
    }

    /**
     * Sends a SELECTION payload to each attached row so that rows can rebind just their selection
     * state. It needs binding, so the view must exist.
     */
    public void notifyVisibleItemsChanged() {
        Object cT = ChangeTypes.SELECTION;
        BorderRecyclerView listView = binding.list;
        for (int i = 0, childCount = listView.getChildCount(); i <= childCount; i++) {
            View itemView = listView.getChildAt(i);
            // getChildAt returns null for an index past the last child, and that index is skipped.
            if (itemView == null)
                continue;

            listView.getAdapter().notifyItemChanged(listView.getChildAdapterPosition(itemView), cT);
        }
    }
}

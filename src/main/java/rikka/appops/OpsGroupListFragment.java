/*
 * Shows app-op groups as a sectioned list with pull-to-refresh and search. Groups arrive from a
 * view model shared app-wide and are copied into this fragment's own view model, which also
 * receives the search query and flags. Its visible groups are rebuilt into adapter rows, with a
 * divider and a "view all" row between runs of equal allowed values. onCreateView must fill
 * binding before onViewCreated, which sets searchHelper before the menu and state-saving code read
 * it. Observers are registered once the activity exists and are tied to the view lifecycle.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rikka.widget.borderview.BorderRecyclerView;

public final class OpsGroupListFragment extends BaseFragment {
    public static final int ZERO_INDEX = 0;

    /**
     * Set only by onCreateView and cleared in onDestroyView; callbacks and observers dereference
     * it without checks, so they rely on a live view.
     */
    public OpsGroupListBinding binding;
    public boolean observersAttached;
    /**
     * Scoped to this fragment's own view-model store, reached through StoreProvider wrapping
     * FragmentProvider, and built by ViewModelCreator on first getValue.
     */
    public final Lazy viewModel = new ViewModelLazy<>(new StoreProvider(new FragmentProvider(this)), ViewModelCreator.INSTANCE, OpsGroupsViewModel.class);
    // In the app-wide store, so that one group's app list (another screen) sees the same groups.
    public final Lazy sharedViewModel = LazyKt.lazy(() -> new ViewModelProvider((ViewModelStoreOwner) AppContext.get()).get(SharedOpsViewModel.class));
    /**
     * Created on first getValue and kept for the fragment's lifetime, so a recreated view
     * reattaches the same adapter.
     */
    public final SynchronizedLazy adapter = new SynchronizedLazy(AdapterFactory.INSTANCE);
    /**
     * Assigned in onViewCreated; menu creation and onSaveInstanceState dereference it, so neither
     * may run before the view exists.
     */
    public SearchViewHelper searchHelper;

    public final OpsGroupsViewModel getViewModel() {
        return (OpsGroupsViewModel) viewModel.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.ops_group_list, parentView, false);
        FrameLayout root = (FrameLayout) view;
        // missingId follows the view being looked up, so the exception names the first absent one:
        // if list is found but swiperefresh is not, swiperefresh is reported.
        int missingId = android.R.id.list;
        BorderRecyclerView recyclerView = (BorderRecyclerView) ViewUtils.findChildViewById(view, android.R.id.list);
        if (recyclerView != null) {
            missingId = R.id.swiperefresh;
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewUtils.findChildViewById(view,
                    R.id.swiperefresh);
            if (refreshLayout != null) {
                binding = new OpsGroupListBinding(root, recyclerView, refreshLayout);
                return root;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Needs binding, which onCreateView has just set.
        configureLiftOnScroll();

        var refreshView = binding.refreshLayout;
        refreshView.setOnRefreshListener(new ClipboardToggleListener(refreshView, this));
        refreshView.setColorSchemeColors(new int[]{ ViewUtils.resolveColor(android.R.attr.colorAccent, refreshView.getContext().getTheme()) });

        int heightValue = (int) ViewUtils.getActionBarHeight(
            refreshView.getContext().getTheme()
        );
        // The spinner starts at the action bar height and ends 64 dp below it: density 2 and a 112
        // px bar give 112 to 240 px.
        refreshView.setProgressViewOffset(
            false,
            heightValue,
            (int) (64 * refreshView.getResources().getDisplayMetrics().density + heightValue)
        );

        var listView = (RecyclerView) binding.recyclerView;
        listView.setAdapter((OpsGroupAdapter) adapter.getValue());
        listView.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewHelper.setOverScroll(listView, true, true);
        RecyclerViewHelper.setupScrollBar(binding.refreshLayout, listView);

        searchHelper = SearchViewHelper.restore(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores the tag and search state under fixed keys; searchHelper must already exist, or
        // this throws.
        bundle.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", uniqueTag);
        var searchHelperRef = searchHelper;
        bundle.putString("searchViewHelper:keyword", searchHelperRef.keyword);
        bundle.putBoolean("searchViewHelper:isSearching", searchHelperRef.isSearching);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        observeLiveData(bundle);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Relies on the menu containing action_sort, since findItem returns null for an absent
        // item.
        menu.findItem(R.id.action_sort).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only menu_show_system commits the adapter; both paths return false, so the selection is
        // still passed on to other handlers.
        if (itemId != R.id.menu_show_system) {
            return false;
        }
        ((OpsGroupAdapter) adapter.getValue()).commit();
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        var searchHelperRef = searchHelper;
        
        // These callbacks only write filter fields on the fragment's view model and call
        // invalidateViewOptions; collapsing also rebuilds the activity's options menu.
        searchHelperRef.setup(new SearchViewCallback() {
            @Override
            public void onSearchExpanded() {
                var viewModel = getViewModel();
                viewModel.filterActive = true;
                viewModel.invalidateViewOptions();
            }

            @Override
            public void onSearchCollapsed() {
                var viewModel = getViewModel();
                viewModel.filterActive = false;
                viewModel.invalidateViewOptions();
                Activity activity = OpsGroupListFragment.this.getActivity();
                if (activity != null) activity.invalidateOptionsMenu();
            }

            @Override
            public void onQueryChanged(String keyword) {
                var viewModel = getViewModel();
                // Null becomes empty, and trimText's result is lowercased with English rules so
                // the device locale cannot change it; invalidation happens only when the
                // normalized query differs from the stored one.
                String queryProcessed = "";
                if (keyword != null) {
                    String trimmed = ViewUtils.trimText(keyword);
                    queryProcessed = (trimmed != null) ? trimmed.toLowerCase(Locale.ENGLISH) : "";
                }

                if (!ViewUtils.isEqual(queryProcessed, viewModel.filterQuery)) {
                    viewModel.filterQuery = queryProcessed;
                    viewModel.invalidateViewOptions();
                }
            }
        }, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the overlay on the list root and commits the adapter again.
        UnlockOverlayHelper.toggleUnlockOverlay(binding.root);
        ((OpsGroupAdapter) adapter.getValue()).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        observersAttached = false;
        // The observers are bound to the view lifecycle owner, so they are removed when the view
        // is destroyed.
        binding = null;
    }

    /**
     * Observes activity UI state, the shared ops result, the shared group list and this fragment's
     * visible groups, each bound to the view lifecycle.
     */
    public void observeLiveData(Bundle bundle) {
        observersAttached = true;

        final class ProgressVisibilityObserver extends Lambda implements Function1 {
            ProgressVisibilityObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                // Status 1 (the privileged service is there) loads the groups; any other status hides
                // the list root.
                if (((Resource) value).status != 1) {
                    binding.root.setVisibility(View.GONE);
                } else {
                    ((SharedOpsViewModel) sharedViewModel.getValue()).load(requireContext());
                }
                return Unit.INSTANCE;
            }
        }
        ((AppOpsActivity) requireActivity()).getViewModel().getUiState().observe(getViewLifecycleOwner(), new ObserverWrapper(new ProgressVisibilityObserver()));

        LiveData opsResultLive = ((SharedOpsViewModel) sharedViewModel.getValue()).opsLiveData;

        final class OpsStateObserver extends Lambda implements Function1 {
            OpsStateObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                Resource resource = (Resource) value;
                Object data;
                // A status 3 message is shown only with a non-null payload, while the fragment is
                // not hidden and a host activity exists; status 1 just rebuilds the options menu.
                if (resource.status == 3 && !isHidden() && (data = resource.data) != null) {
                    AppOpsActivity host = getHostActivity();
                    if (host != null) {
                        // the payload holds a string resource id and its format arguments
                        Pair2 message = (Pair2) data;
                        int resId = ((Number) message.first).intValue();
                        Object[] formatArgs = (Object[]) message.second;
                        // A copy of the argument array is passed as the format varargs.
                        host.showMessage(getString(resId, Arrays.copyOf(formatArgs, formatArgs.length)));
                    }
                } else if (resource.status == 1) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
                return Unit.INSTANCE;
            }
        }
        opsResultLive.observe(getViewLifecycleOwner(), new ObserverWrapper(new OpsStateObserver()));

        final class ListStateObserver extends Lambda implements Function1 {
            ListStateObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                Resource resource = (Resource) value;
                int status = resource != null ? resource.status : 0;
                // A null resource gives status 0 and case -1, which takes the hiding branch;
                // otherwise the status's ordinal indexes ListStatusCases, so ordinal 1 maps to
                // case 3.
                int statusCase = status == 0 ? -1 : ListStatusCases.CASES[EnumCompat.ordinal(status)];
                if (statusCase == 1) {
                    OpsGroupsViewModel model = getViewModel();
                    List loaded = (List) resource.data;
                    List groups = model.groups;
                    // Contents are replaced in place, so the model keeps the same list object; the
                    // loaded data must be non-null, because addAll throws on null.
                    groups.clear();
                    groups.addAll(loaded);
                    model.invalidateViewOptions();
                } else if (statusCase == 3) {
                    AppOpsActivity host = getHostActivity();
                    if (host != null) {
                        host.showError(resource.error);
                    }
                    binding.root.setVisibility(View.GONE);
                } else {
                    // Loading and any unmapped case also hide the list root.
                    binding.root.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            }
        }
        var groupsLive = ((SharedOpsViewModel) sharedViewModel.getValue()).groupLiveData;
        groupsLive.observe(getViewLifecycleOwner(), new ObserverWrapper(new ListStateObserver()));

        final class ResultStateObserver extends Lambda implements Function1 {
            ResultStateObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                Resource resource = (Resource) value;
                int status = resource != null ? resource.status : 0;
                int statusCase = status == 0 ? -1 : ResultStatusCases.CASES[EnumCompat.ordinal(status)];
                if (statusCase == 1) {
                    // When hidden, the host views and root are left alone, but the adapter is
                    // still rebuilt below.
                    if (!isHidden()) {
                        AppOpsActivity host = getHostActivity();
                        if (host != null) host.hideLoading();
                        AppOpsActivity host2 = getHostActivity();
                        if (host2 != null) host2.hideViews();
                        binding.root.setVisibility(View.VISIBLE);
                    }
                    OpsGroupAdapter groupAdapter = (OpsGroupAdapter) adapter.getValue();
                    List items = (List) resource.data;
                    // Rows are rebuilt from scratch on each emission and applied with a single
                    // commit after the loop.
                    groupAdapter.clear();
                    int size = items.size();
                    // Holds the allowed value of the current run, and null means no section has
                    // opened yet. For example, allowed values true, true, false produce ids 0, 1,
                    // 10002, 10001, 2.
                    Boolean section = null;
                    for (int i = 0; i < size; i++) {
                        if (!ViewUtils.isEqual(section, ((GroupInfo) items.get(i)).rule.allowed)) {
                            // a new section begins: close the previous one with a divider and a "view all" row
                            if (section != null) {
                                groupAdapter.addItem(DividerViewHolder.CREATOR, null, 10002L);
                                groupAdapter.addItem(TextItemViewHolder.CREATOR, R.string.permissions_view_all,
                                        10001L);
                            }
                            section = ((GroupInfo) items.get(i)).rule.allowed;
                        }
                        groupAdapter.addItem(OpsGroupViewHolder.CREATOR, items.get(i), i);
                    }
                    groupAdapter.commit();
                } else if (statusCase == 3) {
                    AppOpsActivity host = getHostActivity();
                    if (host != null) {
                        host.showError(resource.error);
                    }
                    binding.root.setVisibility(View.GONE);
                } else {
                    binding.root.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            }
        }
        var loadingLive = getViewModel().getVisibleGroups();
        loadingLive.observe(getViewLifecycleOwner(), new ObserverWrapper(new ResultStateObserver()));

    }

    /**
     * Repeats the success reveal steps when loading ends and the visible groups already hold
     * status 1; a null value counts as status 0 and does nothing.
     */
    public void onLoadingStateChanged(boolean isLoading) {
        if (!isLoading) {
            Resource valOpt = (Resource) getViewModel().getVisibleGroups().getValue();
            int status = (valOpt != null) ? valOpt.status : 0;
            if (status == 1) {
                AppOpsActivity host = getHostActivity();
                if (host != null) host.hideLoading();
                AppOpsActivity host2 = getHostActivity();
                if (host2 != null) host2.hideViews();
                binding.root.setVisibility(View.VISIBLE);
            }
        }
    }

    public void configureLiftOnScroll() {
        // Only a host with its own app bar layout has one to lift.
        AppBarBaseActivity host = getActivity() instanceof AppBarBaseActivity ? (AppBarBaseActivity) getActivity() : null;
        if (host != null) {
            var abl = host.getAppBarLayout();
            // The app bar lifts according to the recycler view's scrolling, matched by its id.
            abl.setLiftOnScrollTargetViewId(binding.recyclerView.getId());
        }
    }

    // Maps a status value's ordinal to its branch: 1 = success, 2 = loading, 3 = error.
    private static final class ListStatusCases {
        static final int[] CASES;

        static {
            // Sized from EnumCompat.values(3), and indices 0 to 2 are written, so that array needs
            // at least three entries.
            int[] cases = new int[EnumCompat.values(3).length];
            cases[0] = 1;
            cases[2] = 2;
            cases[1] = 3;
            CASES = cases;
        }
    }

    // Maps a status value's ordinal to its branch: 1 = success, 2 = loading, 3 = error.
    private static final class ResultStatusCases {
        static final int[] CASES;

        static {
            // Same mapping as ListStatusCases, built separately for the visible-groups observer.
            int[] cases = new int[EnumCompat.values(3).length];
            cases[0] = 1;
            cases[2] = 2;
            cases[1] = 3;
            CASES = cases;
        }
    }

}

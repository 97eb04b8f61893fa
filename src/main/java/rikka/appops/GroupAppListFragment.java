/*
 * Shows the apps whose ops belong to one permission group, and lets the user sort, filter, search,
 * edit one app or change many at once. onCreateView builds the view, and onViewCreated wires the
 * adapter and the selection. onActivityCreated feeds the view through four LiveData observers
 * bound to the view lifecycle: the activity's load state, the shared ops messages, the shared
 * group list and this fragment's own app list. The group observer picks a group by the intent's
 * "index" extra and hands it to the view model. The apps observer then refills the adapter from
 * that group's rule. Menu choices and search input write preferences or view model fields, then
 * call invalidateViewOptions.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;
import android.content.SharedPreferences;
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rikka.appops.widget.AnimationView;
import rikka.widget.borderview.BorderRecyclerView;

public final class GroupAppListFragment extends BaseFragment {
    public static final int DEFAULT_INDEX;
    public SearchViewHelper searchViewHelper;
    /**
     * Set when the first selection change starts the contextual bar, and reset to null by
     * SelectionActionModeCallback.onDestroyActionMode and by onDetach, so a non-null value means a
     * mode is showing.
     */
    public ActionMode actionMode;
    /**
     * Built in onCreateView and cleared in onDestroyView; every observer callback dereferences it.
     */
    public AnimatedListHolder listBinding;
    /**
     * Taken by the group observer from the group list at the intent's "index" extra. The apps
     * observer and the action mode callback read its rule, so a group must have loaded before
     * either runs.
     */
    public GroupInfo selectedGroup;
    public boolean needsReload;
    // The groups that the permission view loaded, in the app-wide store so that this screen sees them.
    public final Lazy parentViewModelHolder = LazyKt.lazy(() -> new ViewModelProvider((ViewModelStoreOwner) AppContext.get()).get(SharedOpsViewModel.class));
    /**
     * Unlike parentViewModelHolder, this view model is scoped to this fragment's own view model
     * store.
     */
    public final Lazy viewModel$delegate;
    public final AppListAdapter2 adapter;

    static {
        DEFAULT_INDEX = 0;
    }

    public GroupAppListFragment() {
        // ViewModelStoreProvider asks FragmentProvider for this fragment and returns the
        // fragment's ViewModelStore, which is where the lazy delegate keeps the view model.
        viewModel$delegate = new ViewModelLazy<>(new ViewModelStoreProvider(new FragmentProvider(this)), OpsGroupAppListViewModel::new, OpsGroupAppListViewModel.class);
        AppListAdapter2 adapter = new AppListAdapter2();
        // Tapping an app opens the editing dialog that OpenEntryClickListener picks for the app's
        // first op entry.
        adapter.itemClickListener = new OpenEntryClickListener(adapter, this);
        this.adapter = adapter;
        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu, and
        // the sort, filter and search items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Only the tag and the search state are saved. The bundle comes back to onViewCreated,
        // which hands it to SearchViewHelper.restore; this method also needs searchViewHelper to
        // have been assigned there.
        bundle.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", uniqueTag);
        SearchViewHelper helper = this.searchViewHelper;
        bundle.putString("searchViewHelper:keyword", helper.keyword);
        bundle.putBoolean("searchViewHelper:isSearching", helper.isSearching);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // listBinding was assigned in onCreateView, which the framework runs before this method.
        RecyclerView recyclerView = listBinding.recyclerView;
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AppListAdapter2 adapter = this.adapter;
        recyclerView.setAdapter(adapter);
        // The listener drives the contextual action bar: the first change starts it, every change
        // retitles it with the selected count, and clearing the selection finishes it.
        adapter.selection.listener = new SelectionListener() {
            @Override
            public final void onSelectionCleared() {
                ActionMode mode = GroupAppListFragment.this.actionMode;
                if (mode != null) {
                    mode.finish();
                }
            }

            @Override
            public final void onSelectionChanged() {
                GroupAppListFragment fragment = GroupAppListFragment.this;
                if (fragment.actionMode == null) {
                    // Started only once; later changes reuse the same mode until
                    // onDestroyActionMode sets the field back to null.
                    fragment.actionMode = fragment.requireActivity().startActionMode(new SelectionActionModeCallback(fragment));
                }
                fragment.actionMode.setTitle(String.valueOf(fragment.adapter.selection.selected.size()));
            }
        };
        // onCreateOptionsMenu and onSaveInstanceState dereference this helper, so it must be
        // assigned here before either runs. On a fresh start the bundle is null, and restore
        // receives null.
        searchViewHelper = SearchViewHelper.restore(bundle);
    }

    public final OpsGroupAppListViewModel getViewModel() {
        // The cast holds because the delegate was built for OpsGroupAppListViewModel.class.
        return (OpsGroupAppListViewModel) viewModel$delegate.getValue();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.ops_group_app_list, group, false);
        // A layout without android.R.id.list fails here, with a NullPointerException naming the
        // missing ID, rather than later in onViewCreated.
        BorderRecyclerView recyclerView = (BorderRecyclerView) ViewUtils.findView(view, android.R.id.list);
        if (recyclerView == null) {
            String resourceName = view.getResources().getResourceName(android.R.id.list);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        AnimationView root;
        // The layout's root must be an AnimationView or this cast throws; the observers later
        // toggle its visibility to show or hide the list.
        listBinding = new AnimatedListHolder(root = (AnimationView) view, recyclerView);
        return root;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // list_sort holds 0 for app name, 1 for install time and 2 for update time, the same
        // values onOptionsItemSelected passes to Prefs.setListSort. Any other value leaves all
        // three items unchecked.
        int sort = Prefs.getPreferences().getInt("list_sort", 0);
        if (sort != 0) {
            if (sort != 1) {
                if (sort == 2) {
                    menu.findItem(R.id.menu_sort_by_update_time).setChecked(true);
                }
            } else {
                menu.findItem(R.id.menu_sort_by_install_time).setChecked(true);
            }
        } else {
            menu.findItem(R.id.menu_sort_by_app_name).setChecked(true);
        }
        // Last-used-first defaults to true, which disables the three sort items: true gives
        // sortEnabled false.
        boolean lastUsedFirst = Prefs.getPreferences().getBoolean("ops_group_apps_list_used_first", true);
        MenuItem item = menu.findItem(R.id.menu_sort_by_app_name);
        boolean sortEnabled = !lastUsedFirst;
        item.setEnabled(sortEnabled);
        menu.findItem(R.id.menu_sort_by_install_time).setEnabled(sortEnabled);
        menu.findItem(R.id.menu_sort_by_update_time).setEnabled(sortEnabled);
        menu.findItem(R.id.menu_last_used_first).setChecked(lastUsedFirst);
        menu.findItem(R.id.menu_show_system).setChecked(Prefs.showSystemApp());
        menu.findItem(R.id.menu_show_framework).setChecked(Prefs.showFrameworkApp());
        // Framework apps can be toggled only while system apps are shown.
        menu.findItem(R.id.menu_show_framework).setEnabled(Prefs.showSystemApp());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Show-system and show-framework return true and refresh the view model. The other
        // branches store a preference and return false.
        int itemId = item.getItemId();
        boolean handled = false;
        if (itemId != R.id.menu_last_used_first) {
            switch (itemId) {
                case R.id.menu_show_framework:
                    {
                        // The item is toggled first and its new state is read back, so the
                        // preference stores what the menu now shows as checked.
                        item.setChecked(!item.isChecked());
                        boolean checked = item.isChecked();
                        Prefs.getPreferences().edit().putBoolean("show_framework_app", checked).apply();
                        getViewModel().invalidateViewOptions();
                        handled = true;
                        break;
                    }
                case R.id.menu_show_system:
                    {
                        item.setChecked(!item.isChecked());
                        boolean checked = item.isChecked();
                        Prefs.getPreferences().edit().putBoolean("show_system_app", checked).apply();
                        getViewModel().invalidateViewOptions();
                        handled = true;
                        break;
                    }
                case R.id.menu_sort_by_app_name:
                    {
                        item.setChecked(true);
                        Prefs.setListSort(0);
                        break;
                    }
                case R.id.menu_sort_by_install_time:
                    {
                        item.setChecked(true);
                        Prefs.setListSort(1);
                        break;
                    }
                case R.id.menu_sort_by_update_time:
                    {
                        item.setChecked(true);
                        Prefs.setListSort(2);
                        break;
                    }
                default:
                    break;
            }
        } else {
            // Toggling last-used-first does not touch the view model; it only redraws the menu.
            item.setChecked(!item.isChecked());
            boolean checked = item.isChecked();
            SharedPreferences.Editor editor = Prefs.getPreferences().edit();
            editor.putBoolean("ops_group_apps_list_used_first", checked);
            editor.apply();
            Activity activity = getActivity();
            if (activity != null) {
                // Redrawing the menu reruns onPrepareOptionsMenu, which enables or disables the
                // sort items to match the new last-used-first value.
                activity.invalidateOptionsMenu();
            }
        }
        return handled;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        needsReload = true;
        // With the field cleared, the next selection change starts a new mode instead of retitling
        // one from before the detach.
        actionMode = null;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ops_group_apps, menu);
        // The sort and options group titles are tinted with the theme's colorAccent.
        int accentColor = ViewUtils.resolveColor(android.R.attr.colorAccent, requireContext().getTheme());
        MenuTitleStyler.applyTitleColor(accentColor, menu.findItem(R.id.action_sort));
        MenuTitleStyler.applyTitleColor(accentColor, menu.findItem(R.id.action_options));
        SearchViewHelper helper = this.searchViewHelper;
        // The callbacks write search state into the view model and ask it to recompute; the
        // fragment keeps no copy of the query.
        helper.setup(new SearchViewCallback() {
            @Override
            public final void onSearchCollapsed() {
                int defaultIndex = GroupAppListFragment.DEFAULT_INDEX;
                GroupAppListFragment fragment = GroupAppListFragment.this;
                OpsGroupAppListViewModel viewModel = fragment.getViewModel();
                viewModel.isSearching = false;
                viewModel.invalidateViewOptions();
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    // Redrawing the menu after the search view closes lets onPrepareOptionsMenu
                    // restore the checked and enabled states.
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public final void onSearchExpanded() {
                int defaultIndex = GroupAppListFragment.DEFAULT_INDEX;
                OpsGroupAppListViewModel viewModel = GroupAppListFragment.this.getViewModel();
                viewModel.isSearching = true;
                viewModel.invalidateViewOptions();
            }

            @Override
            public final void onQueryChanged(String s) {
                int defaultIndex = GroupAppListFragment.DEFAULT_INDEX;
                OpsGroupAppListViewModel viewModel = GroupAppListFragment.this.getViewModel();
                String keyword;
                // A null query becomes the empty string, as does a null result from
                // ViewUtils.trimText. Letters are lowercased with Locale.ENGLISH, so the result
                // does not depend on the device locale: "Camera" becomes "camera".
                if (s != null) {
                    String trimmed = ViewUtils.trimText(s);
                    if (trimmed != null) {
                        keyword = trimmed.toLowerCase(Locale.ENGLISH);
                    } else {
                        keyword = "";
                    }
                } else {
                    keyword = "";
                }
                // Only a real change triggers a recompute: typing "Camera" after "camera" gives
                // the same keyword and does nothing.
                if (!ViewUtils.objectsEqual(keyword, viewModel.searchQuery)) {
                    viewModel.searchQuery = keyword;
                    viewModel.invalidateViewOptions();
                }
            }
        }, menu);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        needsReload = true;
        // The observers are bound to the view lifecycle owner, so LiveData stops calling them as
        // the view is destroyed, before the binding they dereference is dropped here.
        listBinding = null;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        needsReload = true;
        ActionBar actionBar = ((BaseThemedActivity) getHostActivity()).getSupportActionBar();
        // The blank title stays until the group observer sets the group's package name as the
        // title.
        actionBar.setTitle(" ");
        // A subtitle naming the user is set only when the edited user differs from the current
        // user.
        if (Prefs.getEditingUserId() != UserNameFormatter.currentUserId()) {
            actionBar.setSubtitle(UserNameFormatter.forUser(Prefs.getEditingUserId()).name);
        }
        // Four LiveData sources are observed below, each through FunctionCallbackWrapper, which
        // turns a Kotlin function into an Observer.
        LiveData loadState = ((AppOpsActivity) requireActivity()).getViewModel().getUiState();
        FragmentActivity hostActivity = requireActivity();
        final class LoadStateCallback extends Lambda implements Function1 {
            public LoadStateCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object o) {
                // Any load status other than 1 hides the animation view; status 1 leaves its
                // visibility unchanged.
                if (((Resource) o).status != 1) {
                    GroupAppListFragment.this.listBinding.animationView.setVisibility(View.GONE);
                }
                return UnitSingleton.INSTANCE;
            }
        }
        LoadStateCallback loadStateCallback = new LoadStateCallback();
        // This observer, like the others below, uses the view lifecycle owner.
        loadState.observe(getViewLifecycleOwner(), new FunctionCallbackWrapper(loadStateCallback));
        Lazy holder = parentViewModelHolder;
        LiveData state = ((SharedOpsViewModel) holder.getValue()).opsLiveData;
        LifecycleOwner owner = getViewLifecycleOwner();
        final class StateCallback extends Lambda implements Function1 {
            public StateCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object o) {
                Resource resource = (Resource) o;
                int status = resource.status;
                GroupAppListFragment fragment = GroupAppListFragment.this;
                Object data;
                // Status 3 shows a message only while the fragment is not hidden and the data is
                // non-null. The data must be a Pair2 of a string resource ID and its format
                // arguments: (id, ["x"]) becomes getString(id, "x").
                if (status == 3 && !fragment.isHidden() && (data = resource.data) != null) {
                    AppOpsActivity activity = fragment.getHostActivity();
                    if (activity != null) {
                        Pair2 pair = (Pair2) data;
                        int resId = ((Number) pair.first).intValue();
                        Object[] args = (Object[]) pair.second;
                        // Arrays.copyOf passes a fresh array of the arguments as the varargs of
                        // getString.
                        activity.showMessage(fragment.getString(resId, Arrays.copyOf(args, args.length)));
                    }
                } else if (resource.status == 1) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
                return UnitSingleton.INSTANCE;
            }
        }
        StateCallback stateCallback = new StateCallback();
        state.observe(owner, new FunctionCallbackWrapper(stateCallback));
        LiveData groupState = ((SharedOpsViewModel) holder.getValue()).groupLiveData;
        LifecycleOwner groupOwner = getViewLifecycleOwner();
        final class GroupStateCallback extends Lambda implements Function1 {
            public GroupStateCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object o) {
                Resource resource = (Resource) o;
                int status;
                // A null resource counts as status 0, which maps to branch -1 and only hides the
                // animation.
                if (resource != null) {
                    status = resource.status;
                } else {
                    status = 0;
                }
                int branch;
                if (status == 0) {
                    branch = -1;
                } else {
                    // The table maps the status's ordinal to a branch. Ordinal 0 gives 1 (select
                    // the group), ordinal 1 gives 3 (show the error) and ordinal 2 gives 2 (hide
                    // the animation).
                    branch = WhenMappings.$EnumSwitchMapping$0[EnumCompat.ordinal(status)];
                }
                GroupAppListFragment fragment = GroupAppListFragment.this;
                if (branch != 1) {
                    if (branch != 2) {
                        if (branch != 3) {
                            fragment.listBinding.animationView.setVisibility(View.GONE);
                        } else {
                            AppOpsActivity activity = fragment.getHostActivity();
                            if (activity != null) {
                                activity.showError(resource.error);
                            }
                            fragment.listBinding.animationView.setVisibility(View.GONE);
                        }
                    } else {
                        fragment.listBinding.animationView.setVisibility(View.GONE);
                    }
                } else {
                    // The group list is indexed by the intent's "index" extra, which defaults to
                    // 0. An index past the end of the list throws IndexOutOfBoundsException.
                    fragment.selectedGroup = (GroupInfo) ((List) resource.data).get(fragment.requireActivity().getIntent().getIntExtra("index", 0));
                    OpsGroupAppListViewModel viewModel = fragment.getViewModel();
                    // The fragment field is set before the view model is invalidated, because the
                    // apps observer reads selectedGroup whenever it receives apps.
                    viewModel.opsGroup = fragment.selectedGroup;
                    viewModel.invalidateViewOptions();
                    ActionBar actionBar = ((BaseThemedActivity) fragment.getHostActivity()).getSupportActionBar();
                    // The rule's package name replaces the blank title set in onActivityCreated.
                    actionBar.setTitle(fragment.selectedGroup.rule.packageName);
                }
                return UnitSingleton.INSTANCE;
            }

            public final class WhenMappings {
                public static final int[] $EnumSwitchMapping$0;

                static {
                    // The table is sized by EnumCompat.values(3). Slots left unset stay 0, which
                    // matches no branch and only hides the animation.
                    int[] mapping = new int[EnumCompat.values(3).length];
                    try {
                        mapping[0] = 1;
                    } catch (NoSuchFieldError e) {}
                    try {
                        mapping[2] = 2;
                    } catch (NoSuchFieldError e) {}
                    try {
                        mapping[1] = 3;
                    } catch (NoSuchFieldError e) {}
                    $EnumSwitchMapping$0 = mapping;
                }
            }
        }
        GroupStateCallback groupStateCallback = new GroupStateCallback();
        groupState.observe(groupOwner, new FunctionCallbackWrapper(groupStateCallback));
        LiveData apps = getViewModel().getApps();
        LifecycleOwner appsOwner = getViewLifecycleOwner();
        final class AppsCallback extends Lambda implements Function1 {
            public AppsCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object o) {
                Resource resource = (Resource) o;
                int status;
                if (resource != null) {
                    status = resource.status;
                } else {
                    status = 0;
                }
                int branch;
                if (status == 0) {
                    branch = -1;
                } else {
                    // This callback has its own copy of the same table, so its branches line up
                    // with those of the group observer.
                    branch = WhenMappings.$EnumSwitchMapping$0[EnumCompat.ordinal(status)];
                }
                GroupAppListFragment fragment = GroupAppListFragment.this;
                if (branch != 1) {
                    if (branch != 2) {
                        if (branch != 3) {
                            fragment.listBinding.animationView.setVisibility(View.GONE);
                        } else {
                            AppOpsActivity activity = fragment.getHostActivity();
                            if (activity != null) {
                                activity.showError(resource.error);
                            }
                            fragment.listBinding.animationView.setVisibility(View.GONE);
                        }
                    } else {
                        fragment.listBinding.animationView.setVisibility(View.GONE);
                    }
                } else {
                    // In branch 1 the activity's other views and its loading indicator are hidden,
                    // and the list is shown.
                    AppOpsActivity activity = fragment.getHostActivity();
                    if (activity != null) {
                        activity.hideViews();
                    }
                    AppOpsActivity activity1 = fragment.getHostActivity();
                    if (activity1 != null) {
                        activity1.hideLoading();
                    }
                    // 0 is View.VISIBLE: the list, which the other states hide.
                    View view = fragment.listBinding.animationView;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    List list = (List) resource.data;
                    // This reads selectedGroup, so the group observer must have delivered a group
                    // before any apps arrive here.
                    OpRule rule = fragment.selectedGroup.rule;
                    AppListAdapter2 adapter = fragment.adapter;
                    // The adapter keeps the rule so OpenEntryClickListener can read it when an app
                    // is tapped.
                    adapter.opRule = rule;
                    boolean changed;
                    // entries are shown as changed when the rule's mode differs from its op's default
                    if (!rule.allowed
                            && rule.mode != AppOpsUtils.getDefaultMode(rule.firstOpId)) {
                        changed = true;
                    } else {
                        changed = false;
                    }
                    // CHANGED requires both tests to pass, so a rule with allowed set is styled
                    // DEFAULT whatever its mode.
                    AppEntryItem.EntryStyle style = changed ? AppEntryItem.CHANGED : AppEntryItem.DEFAULT;
                    // The entries are cleared and rebuilt each time branch 1 runs, so a repeated
                    // delivery never duplicates rows.
                    adapter.clearEntries();
                    // On API 30 and later, when storage redirect is off and the rule's ops include
                    // WRITE_EXTERNAL_STORAGE, a notice row is added before the apps.
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (!AppOpsEditDialog.StorageRedirectCheck.isStorageRedirectEnabled()) {
                            Integer op = AppOpsUtils.getOpCode("WRITE_EXTERNAL_STORAGE");
                            if (rule.opIds.contains(op)) {
                                // The notice gets Long.MAX_VALUE as its last argument, while apps
                                // get their int hash codes, so the notice's value can never equal
                                // an app's.
                                adapter.addItem(TextItemViewHolder.CREATOR, R.string.storage_permission_29,
                                        Long.MAX_VALUE);
                            }
                        }
                    }
                    for (AppEntry app : (List<AppEntry>) list) {
                        // Every app gets the same style, computed once from the group's rule.
                        adapter.addApp(style, app, app.hashCode());
                    }
                    adapter.notifyEntriesChanged();
                }
                return UnitSingleton.INSTANCE;
            }

            public final class WhenMappings {
                public static final int[] $EnumSwitchMapping$0;

                static {
                    int[] mapping = new int[EnumCompat.values(3).length];
                    try {
                        mapping[0] = 1;
                    } catch (NoSuchFieldError e) {}
                    try {
                        mapping[2] = 2;
                    } catch (NoSuchFieldError e) {}
                    try {
                        mapping[1] = 3;
                    } catch (NoSuchFieldError e) {}
                    $EnumSwitchMapping$0 = mapping;
                }
            }
        }
        AppsCallback appsCallback = new AppsCallback();
        apps.observe(appsOwner, new FunctionCallbackWrapper(appsCallback));
    }
}

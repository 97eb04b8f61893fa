/*
 * Fragment that shows app usage history in a swipe-to-refresh list. onCreateView inflates the
 * binding. onViewCreated wires up the refresh layout and adapter and subscribes two observers. One
 * watches the host activity's UI state and either starts loadUsage or clears usageData. The other
 * watches the view model's usage resource and either rebuilds the list or hides the view. The
 * binding field is null after onDestroyView, so code that reads it must run while the view exists.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LifecycleOwner;
import kotlin.Unit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import rikka.appops.home.usage.timeline.UsageTimelineActivity;

public final class UsageHistoryFragment2 extends BaseFragment implements UsageAdapter.Listener{
    /**
     * The adapter is built once, on the first getValue, by AdapterFactory, with this fragment set
     * as its tag.
     */
    public final SynchronizedLazy adapterLazy;
    public UsageHistoryBinding binding;
    /**
     * The view model is scoped to the activity, so it outlives this fragment's view and is shared
     * with the activity's other users of UsageViewModel.
     */
    public final Lazy usageViewModel = LazyKt.lazy(() -> new ViewModelProvider(requireActivity()).get(UsageViewModel.class));

    public static final int INITIAL_INDEX = 0;

    public UsageHistoryFragment2() {
        final class AdapterFactory extends Lambda implements Function0 {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final Object invoke() {
                ItemAdapter adapter = new UsageAdapter();
                adapter.tag = UsageHistoryFragment2.this;
                return adapter;
            }
        }
        adapterLazy = new SynchronizedLazy(new AdapterFactory());
        // Lets this fragment take part in menu preparation, where onPrepareOptionsMenu hides the
        // sort action.
        setHasOptionsMenu(true);
    }

    public final UsageViewModel getViewModel() {
        return (UsageViewModel)usageViewModel.getValue();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        SwipeRefreshLayout layout = binding.refreshLayout;
        layout.setOnRefreshListener(new CompositeCallback(layout, this));
        int[] arrayOfInt = new int[1];
        arrayOfInt[0] = ViewUtils.resolveColor(16843829, layout.getContext().getTheme());
        layout.setColorSchemeColors(arrayOfInt);
        int actionBarHeight = (int) ViewUtils.getActionBarHeight(layout.getContext().getTheme());
        // The spinner travels from actionBarHeight down to 64 dp below it; for example, with
        // actionBarHeight 56 and density 2.0 the end offset is 56 + 128 = 184.
        layout.setProgressViewOffset(false, actionBarHeight, (int) (64 * layout.getResources().getDisplayMetrics().density + actionBarHeight));
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setAdapter((UsageAdapter) adapterLazy.getValue());
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
        RecyclerViewHelper.setOverScrollInsets(recyclerView, 0f, 0f, 0f, 4, 7);
        LiveData usage = ((AppOpsActivity) requireActivity()).getViewModel().getUiState();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        final class UsageStateObserver extends Lambda implements Function1 {
            UsageStateObserver() {
                super(1);
            }

            @Override
            public final Object invoke(final Object p2) {
                // Status 1 starts loading usage and shows the fetching message; any other status
                // clears usageData and hides the whole fragment view.
                int status = ((Resource) p2).status;
                if (status != 1) {
                    getViewModel().usageData.setValue(null);
                    binding.root.setVisibility(8 /* GONE */);
                } else {
                    getViewModel().loadUsage();
                    AppOpsActivity activity = getHostActivity();
                    if (activity != null) {
                        activity.showMessage(UsageHistoryFragment2.this.getString(R.string.usage_history_fetching));
                    }
                }
                return Unit.INSTANCE;
            }
        }
        Function1 observer = new UsageStateObserver();
        usage.observe(viewLifecycleOwner, new ListenerWrapper(observer));
        LiveData usage2 = getViewModel().usage;
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
        final class UsageDataObserver extends Lambda implements Function1 {
            UsageDataObserver() {
                super(1);
            }

            @Override
            public final Object invoke(final Object p2) {

                // A null resource counts as status 0, which maps to -1 and falls to the default
                // branch, so resource is never read there.
                Resource resource = (Resource) p2;
                int status;
                if (resource != null) {
                    status = resource.status;
                } else {
                    status = 0;
                }
                int mapped;
                if (status == 0) {
                    mapped = -1;
                } else {
                    // Any other status is looked up in STATUS_MAP by the index that
                    // EnumCompat.ordinal returns.
                    mapped = WhenMappings.STATUS_MAP[EnumCompat.ordinal(status)];
                }
                switch (mapped) {
                    case 1:
                        // While hidden, the list is still rebuilt, but host loading, host views
                        // and visibility are left alone; onRefreshingChanged runs the same show
                        // steps when a refresh ends.
                        if (!isHidden()) {
                            final AppOpsActivity hostActivity = getHostActivity();
                            if (hostActivity != null) {
                                hostActivity.hideLoading();
                            }
                            final AppOpsActivity hostActivity2 = getHostActivity();
                            if (hostActivity2 != null) {
                                hostActivity2.hideViews();
                            }
                            binding.root
                                    .setVisibility(0 /* VISIBLE */);
                        }
                        final UsageAdapter usageAdapter = (UsageAdapter) adapterLazy.getValue();
                        final UsageReport usageSnapshot = (UsageReport) resource.data;
                        // The list is rebuilt from scratch on each success: a header is added with
                        // -1, then each app with a counter, so three apps get 0, 1 and 2; commit
                        // publishes the batch.
                        usageAdapter.clear();
                        long n = 0L;
                        usageAdapter.addItem(UsageHeaderViewHolder.CREATOR, usageSnapshot, -1L);
                        for (UsageReport.AppUsage item : usageSnapshot.apps) {
                            usageAdapter.addItem(UsageHistoryViewHolder.CREATOR, item, n);
                            n += 1L;
                        }
                        usageAdapter.commit();
                        break;
                    case 2:
                        binding.root
                                .setVisibility(View.GONE);
                        break;
                    case 3:
                        final AppOpsActivity hostActivity3 = getHostActivity();
                        if (hostActivity3 != null) {
                            hostActivity3.showError(resource.error);
                        }
                        binding.root
                                .setVisibility(View.GONE);
                        break;
                    default:
                        binding.root
                                .setVisibility(View.GONE);
                        break;
                }
                return Unit.INSTANCE;
            }

            // Maps the status ordinal to the branch taken above.
            public final class WhenMappings {
                public static final int[] STATUS_MAP;

                static {
                    // The array is sized by EnumCompat.values(3), and entries left unassigned stay
                    // 0, which matches no case and so falls to default.
                    int[] map = new int[EnumCompat.values(3).length];
                    try {
                        map[0] = 1;
                    } catch (NoSuchFieldError e) {}
                    try {
                        map[2] = 2;
                    } catch (NoSuchFieldError e) {}
                    try {
                        map[1] = 3;
                    } catch (NoSuchFieldError e) {}
                    STATUS_MAP = map;
                }
            }
        }
        final Function1 observer2 = new UsageDataObserver();
        usage2.observe(viewLifecycleOwner2, new ListenerWrapper(observer2));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Only an AppBarBaseActivity host gets a lift-on-scroll target, set to the list so the app
        // bar lifts as it scrolls.
        AppBarBaseActivity activity = getActivity() instanceof AppBarBaseActivity ? (AppBarBaseActivity) getActivity() : null;
        if(activity!=null){
            activity.getAppBarLayout().setLiftOnScrollTargetViewId(binding.recyclerView.getId());
        }
    }

    @Override
    public final void onRefreshingChanged(final boolean b) {
        // Only the end of a refresh is handled.
        if (b) {
            return;
        }
        final Resource resource = (Resource)getViewModel().usage.getValue();
        // A null usage value counts as status 0, so the view is not shown.
        if (((resource != null) ? resource.status : 0) == 1) {
            final AppOpsActivity hostActivity = getHostActivity();
            if (hostActivity != null) {
                hostActivity.hideLoading();
            }
            final AppOpsActivity hostActivity2 = getHostActivity();
            if (hostActivity2 != null) {
                hostActivity2.hideViews();
            }
            binding.root
                    .setVisibility(0 /* VISIBLE */);
        }
    }

    @Override
    public final void openTimeline(final int index) {
        // The extra named "a" carries the chosen index to UsageTimelineActivity.
        startActivity(new Intent(requireContext(), UsageTimelineActivity.class).putExtra("a", index));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding is stored in a field so that onViewCreated, the observers and onStart can
        // reach it until onDestroyView.
        UsageHistoryBinding binding = UsageHistoryBinding.inflate(inflater, container);
        this.binding = binding;

        // 获取根布局
        View root = binding.root;

        return root;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_sort).setVisible(false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The observers were registered with getViewLifecycleOwner, so LiveData removes them when
        // that lifecycle is destroyed; clearing the field drops the reference to the old view
        // hierarchy.
        binding = null;
    }
}

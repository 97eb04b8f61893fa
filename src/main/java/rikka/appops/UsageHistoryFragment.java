/*
 * Shows usage history as a timeline list. It pulls usage from an activity-scoped UsageViewModel. A
 * UI-state observer triggers the load or clears the data, and a usage observer renders, hides or
 * reports an error based on the resource status. The list holds one app group, chosen by the
 * activity intent's "a" extra, with a today header and a yesterday header placed among its events.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Calendar;
import java.util.Date;

import rikka.appops.appdetail.AppDetailActivity;


public final class UsageHistoryFragment extends BaseFragment implements UsageHistoryAdapter.Listener {
    public static final int DEFAULT_ID = 0;
    public FragmentUsageHistoryBinding binding;
    /**
     * The view model is scoped to the activity, so it outlives this fragment's view.
     */
    public final Lazy viewModelDelegate = LazyKt.lazy(() -> new ViewModelProvider(requireActivity()).get(UsageViewModel.class));
    public final SynchronizedLazy adapterDelegate = new SynchronizedLazy(new AdapterCreator());
    public final SynchronizedLazy tabIndexDelegate = new SynchronizedLazy(new TabIndexReader());

    public UsageHistoryFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Only the unique tag is written to the bundle.
        bundle.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", uniqueTag);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        int[] colors = new int[1];
        SwipeRefreshLayout layout = binding.swipeRefresh;
        // A pull stops the spinner (the page shows its own progress) and loads the history again.
        layout.setOnRefreshListener(() -> {
            layout.setRefreshing(false);
            usageModel().loadUsage();
        });
        colors[0] = ViewUtils.resolveColor(android.R.attr.colorAccent, layout.getContext().getTheme());
        layout.setColorSchemeColors(colors);
        // Progress indicator starts below the action bar and ends 64dp further down
        int offset = (int) ViewUtils.getActionBarSize(layout.getContext().getTheme());
        // For example, with an offset of 112 px at density 2, the spinner travels from 112 to 240
        // px.
        layout.setProgressViewOffset(false, offset, (int) (64 * layout.getResources().getDisplayMetrics().density + offset));
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setAdapter((UsageHistoryAdapter) this.adapterDelegate.getValue());
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
        RecyclerViewHelper.setupScrollBar(binding.swipeRefresh, recyclerView);
        recyclerView.addItemDecoration(new TimelineDecoration(recyclerView.getContext()));
        // Refresh state and usage data are both tied to the view's lifecycle.
        ((AppOpsActivity) requireActivity()).getViewModel().getUiState().observe(getViewLifecycleOwner(), new ObserverWrapper(new LoadingObserver()));
        usageModel().usage.observe(getViewLifecycleOwner(), new ObserverWrapper(new HistoryObserver()));
    }

    public final UsageViewModel usageModel() {
        return (UsageViewModel) viewModelDelegate.getValue();
    }

    @Override
    public final void openAppDetail(AppEntry appEntry) {
        Intent intent = new Intent(getContext(), AppDetailActivity.class);
        intent.putExtra("rikka.appops.intent.extra.APP_INFO", appEntry);
        requireContext().startActivity(intent);
    }

    @Override
    public final void onLoadingChanged(boolean z) {
        // When loading finishes and the usage resource has status 1, the list is shown; a null
        // resource counts as status 0 and changes nothing.
        if (!z) {
            Resource resource = (Resource) usageModel().usage.getValue();
            int status = (resource == null ? 0 : resource.status);
            if (status == 1) {
                AppOpsActivity activity = getHostActivity();
                if (activity != null) {
                    activity.hideLoading();
                }
                AppOpsActivity activity2 = getHostActivity();
                if (activity2 != null) {
                    activity2.hideViews();
                }
                binding.root.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FragmentUsageHistoryBinding inflated = FragmentUsageHistoryBinding.inflate(
                getLayoutInflater(), viewGroup);
        this.binding = inflated;
        return inflated.root;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view hierarchy is not kept alive; binding must not be used
        // between this call and the next onCreateView.
        this.binding = null;
    }

    private final class LoadingObserver extends Lambda implements Function1 {
        LoadingObserver() {
            super(1);
        }

        public final Object invoke(Object o) {
            // UI status 1 starts a usage load and shows a fetching message; any other status drops
            // the usage data and hides the list.
            if (((Resource) o).status == 1) {
                UsageViewModel model = usageModel();
                model.loadUsage();
                AppOpsActivity activity = getHostActivity();
                if (activity != null) {
                    activity.showMessage(getString(R.string
                            .usage_history_fetching));
                }
            } else {
                usageModel().usageData.setValue(null);
                binding.root.setVisibility(View.GONE);
            }
            return UnitSingleton.INSTANCE;
        }
    }

    private final class HistoryObserver extends Lambda implements Function1 {
        HistoryObserver() {
            super(1);
        }

        public final Object invoke(Object o) {
            Resource resource = (Resource) o;
            int todayAdded = 0;
            int status = resource == null ? 0 : resource.status;
            int i2;
            // A null resource maps to -1, which falls to the default branch and hides the list.
            if (status == 0) {
                i2 = -1;
            } else {
                // Status ordinal 0 renders the list, 1 reports the error, and 2 hides the list;
                // any other ordinal also hides it.
                switch (EnumCompat.ordinal(status)) {
                    case 0:
                        i2 = 1;
                        break;
                    case 1:
                        i2 = 3;
                        break;
                    case 2:
                        i2 = 2;
                        break;
                    default:
                        i2 = 0;
                        break;
                }
            }
            switch (i2) {
                case 1:
                    if (!isHidden()) {
                        AppOpsActivity activity = getHostActivity();
                        if (activity != null) {
                            activity.hideLoading();
                        }
                        AppOpsActivity activity2 = getHostActivity();
                        if (activity2 != null) {
                            activity2.hideViews();
                        }
                        binding.root.setVisibility(View.VISIBLE);
                    }
                    UsageHistoryAdapter adapter = (UsageHistoryAdapter) adapterDelegate.getValue();
                    // The tab index comes from the intent extra and must be a valid index into
                    // apps, or get throws.
                    UsageReport.AppUsage group = ((UsageReport) resource.data).apps.get(((Number) tabIndexDelegate.getValue()).intValue());
                    long currentTimeMillis = System.currentTimeMillis();
                    Calendar instance = Calendar.getInstance();
                    Date date = new Date();
                    instance.setTime(date);
                    // Clearing the time of day gives the start of today in the default time zone.
                    instance.set(Calendar.HOUR_OF_DAY, 0);
                    instance.set(Calendar.MINUTE, 0);
                    instance.set(Calendar.SECOND, 0);
                    instance.set(Calendar.MILLISECOND, 0);
                    long time = instance.getTime().getTime();
                    adapter.clear();
                    long id = 0;
                    int yesterdayAdded = 0;
                    for (Object item : group.pairs) {
                        Pair2 pair = (Pair2) item;
                        long timestamp = ((UsageReport.UsageEvent) pair.second).start;
                        // Each header is added at most once, before the first event on its side of
                        // midnight. Any event before midnight, however old, counts as yesterday.
                        // For example, events at 10:00 and 09:00 today and 23:00 the previous day
                        // get ids: today header 0, events 1 and 2, yesterday header 3, event 4.
                        if (timestamp >= time && todayAdded == 0) {
                            adapter.addItem(TimelineHeaderHolder.CREATOR,
                                    R.string.usage_history_timeline_today, id);
                            id += 1;
                            todayAdded = 1;
                        } else if (timestamp < time && yesterdayAdded == 0) {
                            adapter.addItem(TimelineHeaderHolder.CREATOR,
                                    R.string.usage_history_timeline_yesterday, id);
                            id += 1;
                            yesterdayAdded = 1;
                        }
                        adapter.addItem(UsageItemHolder.CREATOR,
                                pair,
                                id);
                        id++;
                    }
                    // Nothing from the rebuild shows until commit, because adapter.clear ran first
                    // and the items were added after it.
                    adapter.commit();
                    break;
                case 2:
                    binding.root.setVisibility(View.GONE);
                    break;
                case 3:
                    AppOpsActivity activity3 = getHostActivity();
                    if (activity3 != null) {
                        activity3.showError(resource.error);
                    }
                    binding.root.setVisibility(View.GONE);
                    break;
                default:
                    binding.root.setVisibility(View.GONE);
                    break;
            }
            return UnitSingleton.INSTANCE;
        }
    }

    private final class TabIndexReader extends Lambda implements Function0 {
        TabIndexReader() {
            super(0);
        }

        public final Object invoke() {
            // Defaults to 0, the first app group, when the extra is absent.
            return requireActivity().getIntent().getIntExtra("a", 0);
        }
    }

    private final class AdapterCreator extends Lambda implements Function0 {
        AdapterCreator() {
            super(0);
        }

        public final Object invoke() {
            UsageHistoryAdapter adapter = new UsageHistoryAdapter();
            // Gives the adapter this fragment as its tag; the fragment implements the adapter's
            // Listener.
            adapter.tag = UsageHistoryFragment.this;
            return adapter;
        }
    }
}

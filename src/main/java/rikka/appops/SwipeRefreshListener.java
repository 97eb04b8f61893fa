/*
 * On a pull, starts the app list's reload coroutine in the view model's scope, so the reload runs
 * for as long as the view model lives, not just the fragment's views.
 */
package rikka.appops;

import androidx.lifecycle.ViewModelKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.coroutines.Continuation;

/** Pull to refresh on the app list: loads the apps again. */
public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SwipeRefreshLayout layout;
    public final AppListFragment fragment;

    public SwipeRefreshListener(SwipeRefreshLayout layout, AppListFragment fragment) {
        this.layout = layout;
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        AppListViewModel viewModel = fragment.getViewModel();
        AppListInvalidateCoroutine coroutine = new AppListInvalidateCoroutine(viewModel, fragment.requireContext());
        ViewUtils.launch(ViewModelKt.getViewModelScope(viewModel), null,
                (scope, continuation) -> coroutine.run((Continuation) continuation), 3);
        // The spinner is hidden right after the launch, not when the reload ends.
        layout.setRefreshing(false);
    }
}

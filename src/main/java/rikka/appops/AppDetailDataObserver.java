/*
 * Reacts to app info loading on the detail page: once the info arrives it hides the host
 * activity's loading and other views, stores the entry in the list presenter, sets the action bar
 * text and starts loading the app's ops. ForwardingObserver wraps it so it can observe LiveData.
 */
package rikka.appops;

import androidx.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import android.app.Activity;
import android.view.View;

public final class AppDetailDataObserver extends Lambda implements Function1 {

    public final AppDetailFragment fragment;
    public final Activity activity;

    public AppDetailDataObserver(AppDetailFragment fragment, FragmentActivity activity) {
        super(1);

        this.fragment = fragment;
        this.activity = activity;
    }


    @Override
    public final Object invoke(Object value) {
        Resource resource = (Resource) value;

        // Only status 1 does anything; every other status returns Unit with nothing changed.
        if (resource.status == 1) {
            AppOpsActivity host = this.fragment.getHostActivity();

            if (host != null) {
                host.hideLoading();
            }

            host = this.fragment.getHostActivity();

            if (host != null) {
                host.hideViews();
            }

            OpsPresenter adapter = this.fragment.getAdapterViewModel();
            AppEntry entry = (AppEntry) resource.data;

            // The presenter keeps this entry; updateOpsList later reads it from there.
            adapter.entry = entry;

            View view = this.fragment.binding.recyclerView;

            AppDetailFragment.AppDetailHeader header = new AppDetailFragment.AppDetailHeader((BaseThemedActivity) activity, this.fragment.getCurrentEntry());

            // The app bar shows the app once the list is laid out.
            view.post(() -> {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    header.onSetupDialog(actionBar);
                }
            });

            // Ops are loaded for the entry's target SDK and permissions, and their results go to
            // the fragment's single shared observer, which rebuilds the list.
            this.fragment.getViewModel().getPackageOps().refresh(entry.targetSdkVersion, entry.permissions);
            this.fragment.getViewModel().getPackageOps().observe(this.fragment.getViewLifecycleOwner(), (Observer) this.fragment.entryListLazy.getValue());
        }

        return Unit.INSTANCE;
    }

}

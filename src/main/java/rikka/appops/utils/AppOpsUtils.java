/*
 * Runs app-op reads and writes off the main thread. Each call fires the ObserverAdapter's onStart
 * on the caller's thread, does the AppOpsManagerCompat work on the IO scheduler, and delivers the
 * resulting PackageOps or error to the adapter on the main scheduler. The returned Subscription is
 * the handle for that pending work.
 */
package rikka.appops.utils;

import rikka.appops.FeatureToggles;
import rikka.appops.IoScheduler;
import rikka.appops.MainScheduler;
import rikka.appops.Subscription;
import rikka.appops.Task;
import rikka.appops.support.AppInfo;
import rikka.appops.support.AppOpsHelper;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.HistoryHelper;

public class AppOpsUtils {

    public static Subscription getPackageOp(ObserverAdapter observerAdapter, AppInfo app, String packageName) {
        // onStart runs synchronously before the task is built, on whatever thread called this
        // method.
        observerAdapter.onStart();

        return Task.fromCallable(() -> {
            AppOpsManagerCompat.PackageOps ops = AppOpsManagerCompat.getPackageOp(app.getUid(), packageName);
            // Processing happens on the worker, so onSuccess receives ops that are already
            // processed.
            AppOpsHelper.processPackageOps(ops, app);
            return ops;
        }).subscribeOn(IoScheduler.getInstance()).observeOn(MainScheduler.getInstance())
                .subscribe(observerAdapter::onSuccess, observerAdapter::onError);
    }

    public static Subscription setPackageOp(ObserverAdapter observerAdapter, AppInfo app, String packageName, int[] ops,
                                            int mode) {
        observerAdapter.onStart();

        return Task.fromCallable(() -> {
            AppOpsManagerCompat.PackageOps packageOps = AppOpsManagerCompat.setPackageOp(app.getUid(), packageName, ops, mode);
            // History is recorded only for non-system packages, using the ops returned after the
            // change was applied.
            if (!app.isSystemPackage()) {
                HistoryHelper.update(packageName, packageOps.getOps());
            }
            AppOpsHelper.processPackageOps(packageOps, app);
            return packageOps;
        }).subscribeOn(IoScheduler.getInstance()).observeOn(MainScheduler.getInstance())
                .subscribe(observerAdapter::onSuccess, observerAdapter::onError);
    }

    public static Subscription setPackageOp(ObserverAdapter observerAdapter, AppInfo app, int[] ops,
                                            int mode) {
        // Uses the app's own package name as the target package.
        return setPackageOp(observerAdapter, app, app.getPackageName(), ops, mode);
    }
    
    /**
     * Ask mode is offered only when the developer toggle is on and the compat layer supports it.
     */
    public static boolean showAskMode() {
        return FeatureToggles.isEnabled("developer_ask") && AppOpsManagerCompat.supportAskMode();
    }

    /**
     * Every callback is a no-op by default, so callers override only the ones they need.
     */
    public static class ObserverAdapter {
        public void onStart() {
        }

        public void onError(Throwable e) {

        }

        public void onSuccess(AppOpsManagerCompat.PackageOps ops) {
        }
    }
}

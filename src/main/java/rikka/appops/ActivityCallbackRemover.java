/*
 * Runnable that unregisters the held RecreateHelper.Holder from the application's activity
 * lifecycle callbacks whenever it runs, keeping both references until then.
 */
package rikka.appops;

import android.app.Application;

public final class ActivityCallbackRemover implements Runnable {
    public final Application application;
    public final RecreateHelper.Holder callback;

    public ActivityCallbackRemover(Application application, RecreateHelper.Holder callback) {
        this.application = application;
        this.callback = callback;
    }

    @Override
    public final void run() {
        application.unregisterActivityLifecycleCallbacks(callback);
    }
}

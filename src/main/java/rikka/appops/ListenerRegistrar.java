/*
 * When run, adds the target FeatureFlag's listener to the listeners of the event channel held in
 * the Analytics field 点燃尾巴. That channel must be a DefaultEventChannel, or the cast throws.
 */
package rikka.appops;

import android.content.Context;

import com.microsoft.appcenter.analytics.Analytics;

public final class ListenerRegistrar implements Runnable {
    public final Analytics analytics;
    public final FeatureFlag target;

    public ListenerRegistrar(Analytics analytics, FeatureFlag target) {
        this.analytics = analytics;
        this.target = target;
    }

    @Override
    public final void run() {
        Context context = this.analytics.捏尾巴;
        EventChannel channel = this.analytics.点燃尾巴;
        ((DefaultEventChannel) channel).listeners.add(this.target.listener);
    }
}

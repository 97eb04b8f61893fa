/*
 * Holds the state kept for one service: the component name taken from its ServiceConfig, a set of
 * listeners, an enabled flag that starts false, and a Handler on the main looper shared by all
 * instances.
 */
package rikka.appops;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public final class ComponentHolder extends BaseState {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ComponentName component;
    public final HashSet listeners = new HashSet();
    public boolean enabled = false;

    public ComponentHolder(OsSupport.ServiceConfig config) {
        this.component = config.componentName;
    }
}

/*
 * Contract for a component that is also an activity lifecycle listener and a ComponentHost
 * callback, exposing a shared cache map, enabled and ready checks, and dialog display.
 */
package rikka.appops;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public interface AppComponent extends Application.ActivityLifecycleCallbacks, ComponentHost.Callback {
    HashMap getCache();

    boolean isEnabled();

    void setFlag(boolean isStarting);

    void show(Context context, DialogManager dialogManager, String title, String text, boolean isSync);

    void register(MainThreadPoster poster);

    boolean isReady();

    String getName();

    void setTag(String tag);
}

package rikka.appops;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The application context of the running process (UI or ":monitor").
 */
public final class AppContext {

    public static Context get() {
        return ActivityThread.currentApplication();
    }
}

package rikka.appops;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application context of the running process (UI or ":monitor").
 */
public final class AppContext {

    /** The "local_state" file, set by the Application. */
    public static SharedPreferences prefs;

    public static Context get() {
        return ActivityThread.currentApplication();
    }
}

package rikka.appops;

import android.app.Application;
import android.content.Context;

/**
 * The name of the running process: the package name in the UI process, with ":monitor" appended in
 * the monitor process.
 */
public final class ProcessUtils {

    public static String processName(Context context) {
        String name = Application.getProcessName();
        return name != null ? name : context.getPackageName();
    }
}

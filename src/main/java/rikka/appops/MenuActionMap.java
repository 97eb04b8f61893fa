/*
 * Pairs the five "set as" menu ids with op modes: ids lists them, and modeFor turns a tapped id
 * into its mode.
 */
package rikka.appops;

import java.util.Arrays;
import java.util.List;

/**
 * The "set as" items of the app-detail selection menu and the mode each sets.
 */
public final class MenuActionMap {

    public static final List<Integer> ids = Arrays.asList(
            R.id.action_set_allow, R.id.action_set_ignore, R.id.action_set_deny,
            R.id.action_set_default, R.id.action_set_foreground);

    public static int modeFor(int id) {
        if (id == R.id.action_set_allow) {
            return AppOpsUtils.MODE_ALLOWED;
        } else if (id == R.id.action_set_ignore) {
            return AppOpsUtils.MODE_IGNORED;
        } else if (id == R.id.action_set_deny) {
            return android.app.AppOpsManager.MODE_ERRORED;
        } else if (id == R.id.action_set_default) {
            return AppOpsUtils.MODE_DEFAULT;
        }
        // Any id not matched above, action_set_foreground or an unlisted one alike, falls through
        // to MODE_FOREGROUND.
        return AppOpsUtils.MODE_FOREGROUND;
    }
}

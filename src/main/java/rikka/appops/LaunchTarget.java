package rikka.appops;

import android.content.ComponentName;
import android.os.UserHandle;

/**
 * An app's launcher activity in one user.
 */
public final class LaunchTarget {

    public final ComponentName component;
    public final UserHandle user;

    public LaunchTarget(ComponentName component, UserHandle user) {
        this.component = component;
        this.user = user;
    }
}

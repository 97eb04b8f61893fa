/*
 * Handles view model state changes for HomeActivity: a Resource with status 1 rebuilds the users
 * menu and then turns working mode off; any other status does nothing.
 */
package rikka.appops.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import rikka.appops.Resource;

public final class ModeChangeHandler extends Lambda implements Function1 {
    public final HomeActivity homeActivity;

    public ModeChangeHandler(HomeActivity activity) {
        super(1);
        this.homeActivity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a non-null Resource, or the cast or field access throws.
        if (((Resource) obj).status == 1) {
            HomeActivity activity = this.homeActivity;
            int mode = HomeActivity.startMode;
            activity.updateUsersMenu();
            this.homeActivity.setWorkingMode(false);
        }
        return Unit.INSTANCE;
    }
}

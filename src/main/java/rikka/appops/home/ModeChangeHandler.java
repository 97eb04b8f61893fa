package rikka.appops.home;

import rikka.appops.Lambda;
import rikka.appops.Resource;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;

/**
 * Runs on each state change. It acts only on status 1: it rebuilds the users menu, then closes
 * working mode.
 */
public final class ModeChangeHandler extends Lambda implements UnaryFunction {
    public final HomeActivity homeActivity;

    public ModeChangeHandler(HomeActivity activity) {
        super(1);
        this.homeActivity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        if (((Resource) obj).status == 1) {
            HomeActivity activity = this.homeActivity;
            int mode = HomeActivity.startMode;
            activity.updateUsersMenu();
            this.homeActivity.setWorkingMode(false);
        }
        return UnitSingleton.INSTANCE;
    }
}

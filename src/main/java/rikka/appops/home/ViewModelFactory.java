package rikka.appops.home;

import rikka.appops.Function0;
import rikka.appops.HomeViewModel;
import rikka.appops.Lambda;

/**
 * Creates a new HomeViewModel on each call; it is the factory for HomeActivity's lazy view model.
 */
public final class ViewModelFactory extends Lambda implements Function0 {
    public static final ViewModelFactory INSTANCE = new ViewModelFactory();

    public ViewModelFactory() {
        super(0);
    }

    @Override
    public Object create() {
        return new HomeViewModel();
    }
}

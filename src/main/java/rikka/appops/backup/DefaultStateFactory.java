package rikka.appops.backup;

import rikka.appops.BackupViewModel;
import rikka.appops.Function0;
import rikka.appops.Lambda;

/**
 * Factory for the view model. Every call creates a new BackupViewModel in its default state.
 */
public final class DefaultStateFactory extends Lambda implements Function0 {

    public static final DefaultStateFactory INSTANCE = new DefaultStateFactory();

    public DefaultStateFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new BackupViewModel();
    }
}

package rikka.appops.backup;

import rikka.appops.Lambda;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;

/**
 * Calls onError on one listener. This is a single shared instance, because it holds no state.
 */
public final class StatusCallback extends Lambda implements UnaryFunction {
    public static final StatusCallback INSTANCE = new StatusCallback();
    
    public StatusCallback() {
        super(1);
    }
    
    @Override
    public final Object invoke(Object obj) {
        ((BackupRestoreService.Listener) obj).onError();
        return UnitSingleton.INSTANCE;
    }
}

package rikka.appops.backup;

import rikka.appops.Lambda;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;

/**
 * Calls onSuccess on one listener. This is a single shared instance, because it holds no state.
 */
public final class ResultCallback extends Lambda implements UnaryFunction {
    public static final ResultCallback INSTANCE = new ResultCallback();
    
    public ResultCallback() {
        super(1);
    }
    
    @Override
    public final Object invoke(Object obj) {
        ((BackupRestoreService.Listener) obj).onSuccess();
        return UnitSingleton.INSTANCE;
    }
}

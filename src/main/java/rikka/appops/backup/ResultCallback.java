package rikka.appops.backup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Calls onRestoreStateChanged on one listener. This is a single shared instance, because it holds no state.
 */
public final class ResultCallback implements Function1<BackupRestoreService.Listener, Unit> {
    public static final ResultCallback INSTANCE = new ResultCallback();
    
    public ResultCallback() {
    }
    
    @Override
    public final Unit invoke(BackupRestoreService.Listener listener) {
        listener.onRestoreStateChanged();
        return Unit.INSTANCE;
    }
}

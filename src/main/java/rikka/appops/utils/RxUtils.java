package rikka.appops.utils;

import android.os.Looper;

import java.util.concurrent.Callable;

import rikka.appops.Action;
import rikka.appops.CompletableAction;
import rikka.appops.IoScheduler;
import rikka.appops.Task;

public class RxUtils {

    /**
     * If it need be run in a worker thread, use this method!!!
     */
    public static <T> T blockingCall(Callable<T> callable) throws Exception {
        // On the main thread the call runs on the I/O scheduler while this thread blocks for the
        // result; on any other thread it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return Task.<T>fromCallable(callable)
                    .subscribeOn(IoScheduler.getInstance())
                    .blockingGet();
        } else {
            return callable.call();
        }
    }
    
    /**
     * If it need be run in a worker thread, use this method!!!
     */
    public static Throwable blockingCall(Action action) {
        // Failures are returned, not thrown; null means the action completed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return CompletableAction.fromAction(action)
                    .subscribeOn(IoScheduler.getInstance())
                    .blockingGet();
        } else {
            try {
                action.run();
                return null;
            } catch (Throwable throwable) {
                return throwable;
            }
        }
    }
}

/*
 * Invoked with a Throwable or null, it removes the queued task from the request's handler so it
 * will not run there, then returns Unit.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;

public final class CancelHandler extends Lambda implements UnaryFunction {
    public final Request request;
    public final Runnable task;

    public CancelHandler(Request request, DispatchTask task) {
        super(1);
        this.request = request;
        this.task = task;
    }
    
    @Override
    public final Object invoke(Object obj) {
        Throwable cause = (Throwable) obj;
        this.request.handler.removeCallbacks(task);
        return UnitSingleton.INSTANCE;
    }
}

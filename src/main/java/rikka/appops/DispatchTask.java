/*
 * A Runnable that, when run, passes its stored request to the presenter it was built with, with
 * the shared UnitSingleton instance as the second argument.
 */
package rikka.appops;

public final class DispatchTask implements Runnable {

    public final Dispatcher dispatcher;
    public final Request request;

    public DispatchTask(Presenter presenter, Request request) {
        this.dispatcher = presenter;
        this.request = request;
    }

    @Override
    public final void run() {
        UnitSingleton unitSingleton = UnitSingleton.INSTANCE;
        dispatcher.dispatch(request, unitSingleton);
    }
}

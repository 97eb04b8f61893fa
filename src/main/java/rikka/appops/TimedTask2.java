/*
 * A background task, named at construction, that invokes its delegate once on each execute and
 * returns -1.
 */
package rikka.appops;

public final class TimedTask2 extends BackgroundTask {

    public final Callback2 delegate;

    public TimedTask2(OutputWriter.Params delegate, String name) {
        super(name, true);
        this.delegate = delegate;
    }

    @Override
    public final long execute() {
        delegate.invoke();
        return -1L;
    }
}

/*
 * Runnable that holds a Boolean and, when run, passes it to the event sink's accept, so the
 * delivery can be queued on any executor.
 */
package rikka.appops;

public final class ValueDispatchTask implements Runnable {
    public final EventSink target;
    public final Object argument;

    public ValueDispatchTask(EventSink target, Boolean arg) {
        this.target = target;
        this.argument = arg;
    }

    @Override
    public final void run() {
        target.accept(argument);
    }
}

/*
 * Abstract Runnable holding a delay and a scheduler; the no-argument constructor uses zero delay
 * and Schedulers.DEFAULT.
 */
package rikka.appops;

public abstract class TimedTask implements Runnable {
    public long delay;
    public SizedValue scheduler;

    public TimedTask() {
        this(0, Schedulers.DEFAULT);
    }
    public TimedTask(long delay, SizedValue scheduler) {
        this.delay = delay;
        this.scheduler = scheduler;
    }
}

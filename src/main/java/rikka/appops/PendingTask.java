package rikka.appops;

/** A task that TaskRunnable kind 0 runs (its one member, as TaskRunnable calls it). */
public interface PendingTask {
    void execute();
}

/*
 * Runs each request as a RequestTask on AsyncTask's thread pool and keeps started tasks in a set
 * guarded by this object's lock. close cancels every tracked task with interruption and empties
 * the set. When the pool rejects a task, the task is dropped from the set and the failure reaches
 * the request's spec on the main thread.
 */
package rikka.appops;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public final class TaskExecutor implements RequestEngine, RequestTask.TaskCallback {
    public final HashSet<RequestTask> tasks = new HashSet();
    public final boolean testRejection = true;

    @Override
    public final void close() {
        synchronized (this) {
            if (this.tasks.size() > 0) {
                this.tasks.size();
                Iterator it = this.tasks.iterator();
                while (it.hasNext()) {
                    ((RequestTask) it.next()).cancel(true);
                }
                this.tasks.clear();
            }
        }
    }

    @Override
    public final Call2 enqueue(String id, String name, Map<String, String> wallpaper, RequestCallback presenter, RequestSpec spec) {
        // The task joins the set before execution starts, so a close running at the same moment
        // can already cancel it.
        AsyncTask task = new RequestTask(id, name, wallpaper, presenter, spec, this, this.testRejection);
        synchronized (this) {
            this.tasks.add((RequestTask) task);
        }
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
            synchronized (this) {
                this.tasks.remove(task);
            }
            MainThread.runOnMainThread(new RejectedTaskCallback(spec, e));
        }
        // The returned CancelHandle holds no reference to the task.
        return new CancelHandle();
    }

    @Override
    public final void reset() {
    }
}

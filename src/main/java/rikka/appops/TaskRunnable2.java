package rikka.appops;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The kind decides what payload must be. A payload of the wrong type fails with ClassCastException
 * at run time.
 */
public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object payload;

    public TaskRunnable2(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((androidx.emoji2.text.g.b) this.payload).没收桌子();
                return;
            case 2: {
                Context ctx = (Context) this.payload;
                // With zero core threads, at most one thread and no keep-alive, the task runs on a
                // single new thread, and that thread ends once the queue is drained.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>())
                        .execute(new AppLocalesInitTask(ctx, 1));
                return;
            }
            case 3:
                StringFormatter.format(this.payload);
                throw null;
            case 4: {
                BehaviorState state = (BehaviorState) this.payload;
                // With a null requester nothing happens. A RemoteException is logged and not
                // rethrown, so run() returns normally.
                try {
                    if (state.requester != null) {
                        state.result = state.requester.request(state.key, state.arg);
                        state.tracker.addObserver(state.observer != null ? state.observer : null);
                    }
                } catch (RemoteException e) {
                    Log.w("ROOM", "Cannot register multi-instance invalidation callback", e);
                }
                return;
            }
            case 5:
                throw null;
            case 6:
                throw null;
            case 7: {
                List list = (List) this.payload;
                int value = DispatchState.value;
                ListDispatcher.dispatchDefault(null, false, null, list, 7);
                return;
            }
            case 8:
                ((OsSupport.PermissionGate) this.payload).apply();
                return;
            // Every kind not listed above, including 0 and negative values, treats the payload as
            // OsSupport.Callback.
            default:
                ((OsSupport.Callback) this.payload).apply();
                return;
        }
    }
}

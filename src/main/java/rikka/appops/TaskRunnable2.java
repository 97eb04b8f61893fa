package rikka.appops;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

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
            case 3:
                Intrinsics.throwUninitializedPropertyAccessException((String) this.payload);
                throw null;
            case 5:
                throw null;
            case 6:
                throw null;
            case 7: {
                // The picked apps (payload) are already stored; the monitors are set up again with
                // them.
                List list = (List) this.payload;
                ActionHolder.perform(null, false, null, null);
                return;
            }
            case 8:
                ((OsSupport.PermissionGate) this.payload).run();
                return;
            // Every kind not listed above, including 0 and negative values, treats the payload as
            // a gate of the privileged service too.
            default:
                ((OsSupport.PermissionGate) this.payload).run();
                return;
        }
    }
}

/*
 * Static state and helpers for the clipboard access monitor. The op codes for reading and writing
 * the clipboard are resolved once at class load. The noted-op callback, the permission gate
 * receiver, the window manager, the overlay layout params and the overlay view binding are each
 * built by a Lazy on first use and then shared. unregister acts only while monitoring is set: it
 * releases the gate, stops watching noted ops where that applies, logs any failure and clears the
 * flag. A single main-looper handler and removeOverlay manage the overlay window.
 */
package rikka.appops;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class ClipboardMonitor {
    /**
     * Looked up by name when the class loads; as static finals, both codes stay fixed for the life
     * of the process.
     */
    public static final int readClipboardOp = AppOpsUtils.getOpCode("READ_CLIPBOARD");
    public static final int writeClipboardOp = AppOpsUtils.getOpCode("WRITE_CLIPBOARD");
    public static int gravity = Gravity.BOTTOM;
    /**
     * ClipboardWindowFactory reads this and shows it in whole seconds on the allow button, so 5000
     * ms appears as 5.
     */
    public static long delayMillis = 5000L;

    public static List<? extends UsageObserver> watchers;

    /**
     * Each Lazy runs its factory on the first getValue and returns that same object afterwards, so
     * the callback passed to stopWatchingNoted is the instance that was created here.
     */
    public static final Lazy watcherLazy = LazyKt.lazy(CallbackFactory.INSTANCE);

    /**
     * Holds the Receiver built by HandlerFactory, which unregister casts to a PermissionGate and
     * releases.
     */
    public static final Lazy monitorLazy = LazyKt.lazy(HandlerFactory.INSTANCE);
    public static final Lazy windowManagerLazy = LazyKt.lazy(WindowManagerFactory.INSTANCE);
    public static final Lazy overlayParamsLazy = LazyKt.lazy(OverlayParamsFactory.INSTANCE);
    public static final Lazy overlayBindingLazy = LazyKt.lazy(ClipboardWindowFactory.INSTANCE);
    /**
     * While this is false, unregister returns at once; unregister clears it after teardown even if
     * stopping the watch failed.
     */
    public static boolean monitoring;
    public static boolean overlayVisible;

    public static void unregister() {
        if (!monitoring) {
            return;
        }
        OsSupport.releaseGate((OsSupport.PermissionGate) monitorLazy.getValue());
        try {
            // Noted-op watching is stopped only when the server runs as uid 0 (root) or the device
            // is on API 31 or newer; otherwise only the gate is released.
            if (OsSupport.getServerUid() == 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ClipboardCallback callback = (ClipboardCallback) watcherLazy.getValue();
                try {
                    AppOpsServiceHolder.APP_OPS.get().stopWatchingNoted(callback);
                } catch (RemoteException e) {
                    // The RemoteException is rethrown unchecked and caught by the outer block, so
                    // every failure ends as a log entry and monitoring is still cleared.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        } catch (Throwable e) {
            Log.e("ClipboardMonitor", "unregisterCallback", e);
        }
        monitoring = false;
    }

    /**
     * Value object for one clipboard access: the package and uid, the op, the text to show and
     * whether access was allowed. equals compares all five fields.
     */
    public static final class PendingData {
        public final String packageName;
        public final int uid;
        public final int op;
        public final CharSequence message;
        public final boolean allowed;

        /**
         * The message is stored as a plain CharSequence, and equals compares it with
         * Intrinsics.areEqual.
         */
        public PendingData(String packageName, int uid, int op, Spanned message, boolean allowed) {
            this.packageName = packageName;
            this.uid = uid;
            this.op = op;
            this.message = message;
            this.allowed = allowed;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PendingData)) {
                return false;
            }
            PendingData pendingData = (PendingData) obj;
            String str = pendingData.packageName;
            // Intrinsics.areEqual treats two nulls as equal, so a null packageName does not throw
            // in equals.
            if (!Intrinsics.areEqual(packageName, str)) {
                return false;
            }
            if (uid != pendingData.uid) {
                return false;
            }
            if (op != pendingData.op) {
                return false;
            }
            return Intrinsics.areEqual(message, pendingData.message) && allowed == pendingData.allowed;
        }

        @Override
        public final int hashCode() {
            // hashCode calls hashCode on packageName and message directly, so both must be
            // non-null before the object is hashed.
            int result = packageName.hashCode();
            // Folds the fields in declaration order with multiplier 31; allowed adds 1 for true
            // and 0 for false.
            int result2 = ((result * 31) + Integer.hashCode(uid)) * 31;
            int result3 = (result2 + Integer.hashCode(op)) * 31;
            int result4 = (result3 + message.hashCode()) * 31;
            return result4 + (allowed ? 1 : 0);
        }

        @Override
        public final String toString() {
            return "PendingData(packageName=" + packageName + ", uid=" + uid + ", op=" + op + ", message=" + message + ", allowed=" + allowed + ")";
        }
    }

    /**
     * Created by the first createHandler call and shared by every later caller.
     */
    private static Handler handler;

    public static synchronized Handler createHandler() {
        // One handler bound to the main looper, so its callback runs on the UI thread and later
        // calls can remove the messages that earlier ones posted.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new ClipboardOverlayCallback());
        }
        return handler;
    }

    /**
     * The first call inflates the overlay through ClipboardWindowFactory; later calls return the
     * same binding.
     */
    public static ClipboardUsageBinding getBinding() {
        return (ClipboardUsageBinding) overlayBindingLazy.getValue();
    }

    public static void removeOverlay() {
        // A root with no parent was never added or was already removed, so removal is skipped.
        if (getBinding().root.getParent() != null) {
            try {
                // Without overlay permission the view is left attached, and failures during
                // removal are caught rather than thrown.
                if (Settings.canDrawOverlays(ConfigurationContextHolder.INSTANCE.getLightContext())) {
                    ((WindowManager) windowManagerLazy.getValue()).removeView(getBinding().root);
                }
            } catch (Throwable e) {
                Log.getStackTraceString(e);
            }
        }
    }
}

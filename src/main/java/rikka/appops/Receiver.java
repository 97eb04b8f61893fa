/*
 * Gate task whose kind picks which app-ops watcher run re-registers. Kind 0 watches the two
 * clipboard ops through the noted-op callback; any other kind watches the location, camera and
 * audio ops through the active-op callback and also re-registers a uid observer with the activity
 * manager. Registration happens only when the server uid is 0 or the SDK is 31 or newer, and each
 * step first removes the existing registration of the same lazily created callback. Any failure,
 * including a RemoteException rethrown as RuntimeException, is logged under the monitor's tag and
 * swallowed.
 */
package rikka.appops;

import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

public final class Receiver implements OsSupport.PermissionGate {

    /**
     * 0 selects the clipboard watcher; any other value selects the usage watcher.
     */
    public final int kind;

    public Receiver(int i) {
        this.kind = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                int[] ops = {ClipboardMonitor.readClipboardOp, ClipboardMonitor.writeClipboardOp};
                try {
                    // Uid 0 is root; below SDK 31 a non-root server skips every step, with nothing
                    // logged.
                    if (OsSupport.getServerUid() == 0 || Build.VERSION.SDK_INT >= 31) {
                        // Unregister first so the callback is only registered once.
                        ClipboardCallback clipboardCallback = (ClipboardCallback) ClipboardMonitor.watcherLazy.getValue();
                        try {
                            AppOpsServiceHolder.APP_OPS.get().stopWatchingNoted(clipboardCallback);
                        } catch (RemoteException e) {
                            // If stopping throws, the start below is skipped and the error is only
                            // logged.
                            throw new RuntimeException(e.getMessage(), e);
                        }
                        ClipboardCallback clipboardCallback2 = (ClipboardCallback) ClipboardMonitor.watcherLazy.getValue();
                        try {
                            AppOpsServiceProxy.startWatchingNoted2(ops, clipboardCallback2);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                } catch (Throwable t) {
                    Log.e("ClipboardMonitor", "registerCallback", t);
                }

            }
            break;
            default: {

                int[] ops = {UsageMonitor.coarseLocationOp, UsageMonitor.fineLocationOp, UsageMonitor.gpsOp,
                        UsageMonitor.monitorLocationOp, UsageMonitor.monitorHighPowerLocationOp,
                        UsageMonitor.cameraOp, UsageMonitor.recordAudioOp};
                try {
                    if (OsSupport.getServerUid() == 0 || Build.VERSION.SDK_INT >= 31) {
                        int i = UsageMonitor.coarseLocationOp;
                        // Unregister first so the callbacks are only registered once.
                        UsageCallback usageCallback = (UsageCallback) UsageMonitor.usageCallback.getValue();
                        try {
                            AppOpsServiceHolder.APP_OPS.get().stopWatchingActive(usageCallback);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                        UsageCallback usageCallback2 = (UsageCallback) UsageMonitor.usageCallback.getValue();
                        try {
                            AppOpsServiceProxy.startWatchingActive2(ops, usageCallback2);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                        UsageService usageService = (UsageService) UsageMonitor.serviceHolder.getValue();
                        try {
                            AppOpsServiceHolder.ACTIVITY_MANAGER.get().unregisterUidObserver(usageService);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                        UsageService usageService2 = (UsageService) UsageMonitor.serviceHolder.getValue();
                        try {
                            // Mirrors the stop-then-start pair above, this time for the uid
                            // observer, using the same callback object each run.
                            AppOpsServiceHolder.ACTIVITY_MANAGER.get().registerUidObserver(usageService2, 2, -1, null);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                } catch (Throwable t) {
                    // A failure partway, e.g. in the uid observer step, leaves the earlier op
                    // callback registration in place.
                    Log.e("UsageMonitor", "registerCallback", t);
                }


            }
            break;
        }
    }
}

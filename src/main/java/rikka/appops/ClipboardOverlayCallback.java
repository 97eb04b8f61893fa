/*
 * Message 1 fills the shared binding, adds the overlay window or moves it, and restarts the
 * removal timer, so a burst of accesses keeps one window on screen. Message 3 is sent from
 * elsewhere with the same PendingData that message 1 showed.
 */
package rikka.appops;

import android.app.AppOpsManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

/**
 * Main-thread handler of the clipboard overlay. Message 1 shows the access (a PendingData) and
 * removes it again after ClipboardMonitor.delayMillis, message 2 removes the overlay, message 3
 * ends a temporary "allow" by setting the op back to ignored.
 */
public final class ClipboardOverlayCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                ClipboardMonitor.PendingData data = (ClipboardMonitor.PendingData) msg.obj;
                // The access is dropped when the overlay is turned off or the draw-over-apps
                // permission is gone; true still marks it handled.
                if (!ClipboardMonitor.overlayVisible
                        || !Settings.canDrawOverlays(ConfigurationContextHolder.INSTANCE.getLightContext())) {
                    return true;
                }
                ClipboardUsageBinding binding = ClipboardMonitor.getBinding();
                binding.message.setText(data.message);
                // Only a blocked access offers the button; an allowed one has nothing to allow.
                binding.button.setVisibility(data.allowed ? View.GONE : View.VISIBLE);
                // The button allows this read for a while (ActionClickListener 4), once.
                binding.button.setEnabled(true);
                // A new listener each time binds the button to this access, not an earlier one.
                binding.button.setOnClickListener(new ActionClickListener(4, data));
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) ClipboardMonitor.overlayParamsLazy.getValue();
                params.gravity = ClipboardMonitor.gravity;
                WindowManager windowManager = (WindowManager) ClipboardMonitor.windowManagerLazy.getValue();
                // The root is already attached when an earlier access is still on screen, and
                // adding it again would fail.
                if (binding.root.getParent() == null) {
                    windowManager.addView(binding.root, params);
                } else {
                    windowManager.updateViewLayout(binding.root, params);
                }
                // Dropping the pending removal makes the timer count from this access: with two
                // accesses one second apart, the window stays delayMillis after the second.
                msg.getTarget().removeMessages(2);
                msg.getTarget().sendEmptyMessageDelayed(2, ClipboardMonitor.delayMillis);
                return true;
            }
            case 2:
                ClipboardMonitor.removeOverlay();
                return true;
            case 3: {
                ClipboardMonitor.PendingData data = (ClipboardMonitor.PendingData) msg.obj;
                try {
                    // A failure is only logged, so the handler keeps serving later messages.
                    AppOpsServiceProxy.setMode2(data.op, data.uid, data.packageName, AppOpsManager.MODE_IGNORED);
                } catch (Throwable e) {
                    Log.e("ClipboardMonitor", "setMode", e);
                }
                return true;
            }
        }
        // Unknown message kinds are left unhandled.
        return false;
    }
}

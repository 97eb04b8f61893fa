/*
 * For a noted clipboard op, leaves it if the app matches a watcher of the same user. Otherwise it
 * resolves the app's label, builds the HTML message for a read, blocked read or write, and posts
 * it with the op data to the overlay handler.
 */
package rikka.appops;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;

/**
 * Watches the clipboard ops: each access by an app that is not excluded is handed to the overlay
 * handler (message 1) with the text to show.
 */
public final class ClipboardCallback extends AppOpsNotedCallback {

    @Override
    public void onOpNoted(int op, int uid, String packageName, String tag, int mode) {
        // The user id is the uid's hundred-thousands part: uid 1010123 gives user 10.
        int userId = uid / 100000;
        if (ClipboardMonitor.watchers != null) {
            for (UsageObserver observer : ClipboardMonitor.watchers) {
                if (observer.userId == userId && observer.packageName.equals(packageName)) {
                    return;
                }
            }
        }
        Context context = ConfigurationContextHolder.INSTANCE.getLightContext();
        CharSequence label = packageName;
        try {
            PackageManager pm = context.getPackageManager();
            // An app that can't be found keeps its package name as its label.
            label = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        boolean allowed = mode == AppOpsManager.MODE_ALLOWED;
        // The label is escaped, so markup in an app's name shows as text instead of changing the
        // message.
        String text = context.getString(op == ClipboardMonitor.readClipboardOp
                ? (allowed ? R.string.clipboard_monitor_read : R.string.clipboard_monitor_read_blocked)
                : R.string.clipboard_monitor_write, Html.escapeHtml(label));
        ClipboardMonitor.PendingData data = new ClipboardMonitor.PendingData(packageName, uid, op,
                (android.text.Spanned) Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY), allowed);
        // The overlay's views are touched only on the handler's thread.
        ClipboardMonitor.createHandler().obtainMessage(1, data).sendToTarget();
    }
}

/*
 * Static helpers for the app: fetch the shared application instance, start an activity without
 * crashing when nothing handles the intent, and build a device-protected storage context whose
 * preference lookups fall back to memory.
 */
package rikka.appops;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import rikka.appops.app.AppOpsApplication;

public final class ActivityUtils {

    public static final AppOpsApplication getApp() {
        return (AppOpsApplication) AppContext.get();
    }

    public static void startActivitySafely(AppOpsActivity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.chooser_no_apps, Toast.LENGTH_SHORT).show();
        }
    }

    public static final Context wrapDeviceProtectedContext(Context receiver) {
        Ref<Context> ctx = new Ref<>();
        ctx.value = (Context) receiver.createDeviceProtectedStorageContext();
        // SafeContextWrapper reads ctx.value when it is built, so the device-protected context
        // must be stored first.
        ctx.value = new SafeContextWrapper(ctx);
        return (Context) ctx.value;
    }
}

/*
 * Handles a button in AppOpsActivity with one of two actions chosen by the action code. Code 0
 * opens a page where the privileged API app can be obtained, and any other code launches that app.
 */
package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ShizukuClickListener implements View.OnClickListener {
    public final int action;
    public final AppOpsActivity activity;

    public ShizukuClickListener(AppOpsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (action) {
            case 0: {
                Intent vending1 = new Intent("android.intent.action.VIEW");
                Context context = it.getContext();

                boolean vendingEnabled = false;
                try {
                    // A missing Play Store package makes this lookup throw, which leaves
                    // vendingEnabled false.
                    vendingEnabled = context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
                } catch (Throwable ignored) {
                }

                if (vendingEnabled) {
                    // With the Play Store enabled, the store's own details page for the app is
                    // opened.
                    vending1.setData(Uri.parse("market://details?id=moe.shizuku.privileged.api"));
                } else {
                    // Otherwise the download address comes from the "shizuku_download" help
                    // entry's content.
                    vending1.setData(Uri.parse(DialogHelper.findEntry(it.getContext(), "shizuku_download").content.get()));
                }

                vending1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(activity, vending1);
                return;
            }
            default: {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("moe.shizuku.privileged.api");
                // A null launch intent (app not installed or without a launcher activity) makes
                // the click do nothing.
                if (launchIntent != null)
                    ActivityUtils.startActivitySafely(activity, launchIntent);
                return;
            }
        }
    }
}

/*
 * Starts activities from intents only after the package manager can resolve them; otherwise it
 * shows a long toast with the given message or a default string.
 */
package rikka.appops.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import rikka.appops.R;

public class IntentUtils {

    public static boolean isValid(Context context, Intent intent) {
        // resolveActivity returns null when no activity matches the intent.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static void startOtherActivity(Context context, Intent intent) {
        startOtherActivity(context, intent, context.getString(R.string.see_date_activity_not_found));
    }

    public static void startOtherActivity(Context context, Intent intent, String toastError) {
        if (IntentUtils.isValid(context, intent)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // A null toastError suppresses the message, so the failure is silent.
            if (toastError != null)
                Toast.makeText(context, toastError, Toast.LENGTH_LONG).show();
        }
    }

    public static void startOtherActivityForResult(Activity activity, Intent intent, int requestCode) {
        startOtherActivityForResult(activity, intent, requestCode, activity.getString(R.string.see_date_activity_not_found));
    }

    public static void startOtherActivityForResult(Activity activity, Intent intent, int requestCode, String toastError) {
        if (IntentUtils.isValid(activity, intent)) {
            // The activity gets the result in its onActivityResult under requestCode.
            activity.startActivityForResult(intent, requestCode);
        } else {
            if (toastError != null)
                Toast.makeText(activity, toastError, Toast.LENGTH_LONG).show();

        }
    }
}

package rikka.appops;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import java.util.Objects;

/**
 * Notifications about one app (new-app behaviour): one id per package and user, so the progress,
 * result and choice notifications of an app replace one another.
 */
public final class NotificationHelper2 {

    public static int getNotificationId(String packageName, UserHandle userHandle) {
        return Objects.hash(packageName, userHandle);
    }

    /**
     * The app's label is the title. A progress notification (choice false) shows an indeterminate
     * bar until {@link #markFinished} clears it; a choice notification goes away when tapped.
     */
    public static Notification.Builder createBuilder(Context context, String packageName, UserHandle userHandle, boolean choice) {
        CharSequence label = packageName;
        try {
            PackageManager pm = context.getPackageManager();
            label = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, "new_app")
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_system_icon)
                .setContentTitle(label)
                .setShowWhen(true)
                .setAutoCancel(choice);
        if (!choice) {
            builder.setProgress(0, 0, true);
        }
        return builder;
    }

    public static void markFinished(Notification.Builder builder, boolean autoCancel) {
        builder.setProgress(0, 0, false).setAutoCancel(autoCancel);
    }
}

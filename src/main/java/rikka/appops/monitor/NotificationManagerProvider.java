/*
 * Supplies the system NotificationManager, fetched from the light configuration context, as a
 * zero-argument Kotlin function that AppMonitorHandler's Lazy runs on first use.
 */
package rikka.appops.monitor;

import android.app.NotificationManager;

import kotlin.jvm.internal.Lambda;
import rikka.appops.ConfigurationContextHolder;
import kotlin.jvm.functions.Function0;

public final class NotificationManagerProvider extends Lambda implements Function0 {

    public static final NotificationManagerProvider INSTANCE = new NotificationManagerProvider();

    public NotificationManagerProvider() {
        // Arity 0 matches Function0.
        super(0);
    }

    @Override
    public final Object invoke() {
        return ((NotificationManager) ConfigurationContextHolder.INSTANCE.getLightContext()
            .getSystemService(NotificationManager.class));
    }
}

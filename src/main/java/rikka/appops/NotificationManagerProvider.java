/*
 * Zero-argument function that returns the NotificationManager system service from AppContext;
 * UsageMonitor wraps INSTANCE in a lazy holder, so the lookup runs once, on first read.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.app.NotificationManager;

public final class NotificationManagerProvider extends Lambda implements Function0 {
   public static final NotificationManagerProvider INSTANCE = new NotificationManagerProvider();

   @Override
   public final Object invoke() {
      return (NotificationManager)AppContext.get().getSystemService(NotificationManager.class);
   }

   public NotificationManagerProvider() {
      super(0);
   }
}

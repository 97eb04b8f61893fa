/*
 * Zero-argument function that builds a new UsageCallback on each call; UsageMonitor wraps INSTANCE
 * in a lazy holder.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AppOpsProvider extends Lambda implements Function0 {
   public static final AppOpsProvider INSTANCE = new AppOpsProvider();

   @Override
   public final Object invoke() {
      return new UsageCallback();
   }

   public AppOpsProvider() {
      super(0);
   }
}

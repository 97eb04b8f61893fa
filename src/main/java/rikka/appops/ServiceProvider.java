/*
 * Zero-argument function that builds a new UsageService on each call; UsageMonitor wraps INSTANCE
 * in a lazy holder.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServiceProvider extends Lambda implements Function0 {
   public static final ServiceProvider INSTANCE = new ServiceProvider();

   @Override
   public final Object invoke() {
      return new UsageService();
   }

   public ServiceProvider() {
      super(0);
   }
}

/*
 * Zero-argument function that builds a new Receiver on each call; UsageMonitor wraps INSTANCE in a
 * lazy holder.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReceiverProvider extends Lambda implements Function0 {
   public static final ReceiverProvider INSTANCE = new ReceiverProvider();

   @Override
   public final Object invoke() {
      return new Receiver(1);
   }

   public ReceiverProvider() {
      super(0);
   }
}

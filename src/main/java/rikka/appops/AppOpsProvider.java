package rikka.appops;

public final class AppOpsProvider extends AbstractLambda implements ValueFactory {
   public static final AppOpsProvider INSTANCE = new AppOpsProvider();

   @Override
   public final Object invoke() {
      // Builds a new callback on every call; unregister stops the one the holder returns.
      return new UsageCallback();
   }

   public AppOpsProvider() {
      super(0);
   }
}

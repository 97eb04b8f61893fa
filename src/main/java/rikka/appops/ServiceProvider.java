package rikka.appops;

public final class ServiceProvider extends AbstractLambda implements ValueFactory {
   public static final ServiceProvider INSTANCE = new ServiceProvider();

   @Override
   public final Object invoke() {
      // Builds a new service instance each time it is invoked.
      return new UsageService();
   }

   public ServiceProvider() {
      super(0);
   }
}

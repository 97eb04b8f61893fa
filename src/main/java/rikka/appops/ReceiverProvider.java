package rikka.appops;

public final class ReceiverProvider extends AbstractLambda implements ValueFactory {
   public static final ReceiverProvider INSTANCE = new ReceiverProvider();

   @Override
   public final Object invoke() {
      // The gate that unregister checks before it stops watching.
      return new GateCallback(1);
   }

   public ReceiverProvider() {
      super(0);
   }
}

package rikka.appops;

/**
 * A zero-argument factory whose invoke builds a new DefaultModel on every call.
 */
public final class DefaultFactory extends Lambda implements Function0 {
  public static final DefaultFactory INSTANCE = new DefaultFactory();

  public DefaultFactory() {
    super(0);
  }

  @Override
  public final Object invoke() {
    return new DefaultModel();
  }
}

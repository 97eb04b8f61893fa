/*
 * A factory whose get always throws InvalidTypeException with the stored message, which is null
 * when the no-argument constructor is used.
 */
package rikka.appops;

public final class ThrowingValueProvider implements Factory {
  public String message;

  public ThrowingValueProvider() {}

  public ThrowingValueProvider(String message) {
    this.message = message;
  }

  @Override
  public Object get() {
    throw new InvalidTypeException(this.message);
  }
}

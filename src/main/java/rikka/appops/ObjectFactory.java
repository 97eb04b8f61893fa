/*
 * Zero-argument Kotlin function whose invoke builds a new AppOpsViewModel on every call; instance
 * is a reusable singleton of the function, not of the model.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class ObjectFactory extends Lambda implements Function0 {
  public static final ObjectFactory instance = new ObjectFactory();

  public ObjectFactory() {
    super(0);
  }

  @Override
  public final Object invoke() {
    return new AppOpsViewModel();
  }
}

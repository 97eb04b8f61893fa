/*
 * No-argument function that builds a new DefaultModel on every invoke call, shared through a
 * single instance.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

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

/*
 * create checks that the class can be instantiated, then calls the stored static method with a
 * null receiver, passing the class and Object.class as arguments. It casts the result to the
 * requested type.
 */
package rikka.appops;

import java.lang.reflect.Method;

/**
 * Instantiates objects by invoking a static method.
 */
public final class ReflectiveInvoker extends AllocatorBase {
  public final Method method_love_;

  public ReflectiveInvoker(Method method) {
    this.method_love_ = method;
  }

  @Override public <T> T create(Class<T> originalClass) throws Exception {
    AllocatorBase.checkInstantiable(originalClass);
    return (T) method_love_.invoke(null, originalClass, Object.class);
  }
}

/*
 * Computes a value once, with double-checked locking. A volatile read returns an already cached
 * value without locking. Otherwise the initializer runs under the lock, its result is cached and
 * the initializer reference is dropped.
 */
package rikka.appops;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class SynchronizedLazy<T> implements Lazy<T>, Serializable {
  public Function0<? extends T> initializer;
  public volatile Object cachedValue;
  public final Object lock;

  public SynchronizedLazy(Function0 initializer) {
    this.initializer = initializer;
    // The UNINITIALIZED sentinel, not null, marks the empty state, so a null result can still be
    // cached.
    this.cachedValue = ArrayUtils.UNINITIALIZED;
    this.lock = this;
  }

  @Override
  public final T getValue() {
    Object _v1 = this.cachedValue;

    if (_v1 != ArrayUtils.UNINITIALIZED) {
      return (T) _v1;
    }

    Object _v2;
    synchronized (this.lock) {
      _v2 = this.cachedValue;
      if (_v2 == ArrayUtils.UNINITIALIZED) {
        // If the initializer throws, cachedValue stays unset and the initializer is kept, so a
        // later call runs it again.
        _v2 = this.initializer.invoke();
        this.cachedValue = _v2;
        this.initializer = null;
      }
    }

    return (T) _v2;
  }

  @Override
  public final boolean isInitialized() {
    return this.cachedValue != ArrayUtils.UNINITIALIZED;
  }

  @Override
  public final String toString() {
    return (this.cachedValue != ArrayUtils.UNINITIALIZED)
        ? String.valueOf(this.getValue())
        : "Lazy value not initialized yet.";
  }
}

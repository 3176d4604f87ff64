package di.scoped;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
  public static final Object UNINITIALIZED = new Object();

  /**
   * Wraps provider in a scoped provider. If it passed provider is already a {@link
   * ScopedProvider}, then it is returned unchanged.
   */
  public static Provider of(Provider p) {
    Checks.checkNotNull(p);
    if (p instanceof ScopedProvider) {
      return p;
    }
    return new ScopedProvider(p);
  }

  public static Object checkRecursion(Object oldValue, Object newValue) {
    if (oldValue != UNINITIALIZED && oldValue != newValue) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + oldValue
              + " & "
              + newValue
              + ". This is likely due to a circular dependency.");
    }
    return newValue;
  }

  public volatile Object instance = UNINITIALIZED;

  // cleared once the instance has been created
  public volatile Provider delegate;

  public ScopedProvider(Provider delegate) {
    this.delegate = delegate;
  }

  /** Provides the scoped instance. */
  @Override
  public Object get() {
    // double-checked locking: the delegate is invoked at most once
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // read holding the lock
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          instance = checkRecursion(instance, result);
          delegate = null;
        }
      }
    }
    return result;
  }
}

/*
 * Allocator for when sun.misc.Unsafe cannot be used: every allocate call throws
 * UnsupportedOperationException naming the requested type.
 */
package rikka.appops;

public final class UnsafeAllocatorFallback extends AllocatorBase {
    @Override
    public final <T> T allocate(Class<T> rawType) {
        throw new UnsupportedOperationException("Cannot allocate " + rawType + ". Usage of JDK "
                + "sun.misc.Unsafe is enabled, but it could not be used. Make sure your runtime "
                + "is configured correctly.");
    }
}

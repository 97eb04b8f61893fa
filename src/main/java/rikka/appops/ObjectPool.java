/*
 * Fixed-capacity LIFO pool: acquire pops the most recently released element, and release pushes an
 * element while there is room. With type 0, release accepts the same element more than once. With
 * any other type, release scans the pool and throws if the element is already there.
 */
package rikka.appops;

public class ObjectPool {

    /**
     * Slots 0 to size-1 hold pooled elements; the rest are null.
     */
    public final Object[] pool;
    public int size = 0;
    public final int poolType;

    /**
     * Capacity must be positive; both branches build the same array, so the type affects only
     * release.
     */
    public ObjectPool(int maxPoolSize, int type) {
        poolType = type;
        switch (type) {
            case 1:
                if (maxPoolSize <= 0) {
                    throw new IllegalArgumentException("The max pool size must be > 0");
                }
                this.pool = new Object[maxPoolSize];
                break;
            default:
                if (maxPoolSize <= 0) {
                    throw new IllegalArgumentException("The max pool size must be > 0");
                }
                this.pool = new Object[maxPoolSize];
                break;
        }
    }

    public Object acquire() {
        switch (poolType) {
            case 0:
                if (size > 0) {
                    size--;
                    Object element = pool[size];
                    // The slot is cleared so the pool keeps no reference to an element it has
                    // handed out.
                    pool[size] = null;
                    return element;
                }
                return null;
            default:
                if (size > 0) {
                    size--;
                    Object element = pool[size];
                    pool[size] = null;
                    return element;
                }
                return null;
        }
    }

    /**
     * Returns false when full and the element is not stored: with capacity 2 and two elements
     * pooled, a third release returns false.
     */
    public boolean release(Object element) {
        switch (poolType) {
            case 0:
                if (size < pool.length) {
                    pool[size] = element;
                    size++;
                    return true;
                }
                return false;
            default:
                boolean alreadyInPool = false;
                // Identity comparison over the pooled slots, linear in size.
                for (int i = 0; i < size; i++) {
                    if (pool[i] == element) {
                        alreadyInPool = true;
                        break;
                    }
                }
                if (alreadyInPool) {
                    throw new IllegalStateException("Already in the pool!");
                }
                if (size < pool.length) {
                    pool[size] = element;
                    size++;
                    return true;
                }
                return false;
        }
    }
}

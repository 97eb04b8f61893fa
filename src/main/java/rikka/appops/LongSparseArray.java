/*
 * Maps long keys to values with two parallel arrays: keys sorted ascending in keys[0..size), each
 * value stored at its key's index. A slot holding the DELETED sentinel counts as absent. While
 * garbage is set, gc compacts live entries before index-based reads and before a full array grows.
 * Lookups and inserts binary-search the sorted key prefix, and inserts shift the tail right to
 * keep the order.
 */
package rikka.appops;

public final class LongSparseArray<E> implements Cloneable {
    public static final Object DELETED = new Object();
    public boolean garbage = false;
    public long[] keys;
    public int size;
    public Object[] values;

    /**
     * Finds the smallest (1 << i) - 12 that is at least 80, here 116 at i = 7. Dividing by 8
     * starts both arrays at 14 slots; if no i below 32 qualified, the value 80 would give 10
     * slots.
     */
    public LongSparseArray() {
        int i = 4;
        while (true) {
            if (i < 32) {
                int i2 = (1 << i) - 12;
                if (80 <= i2) {
                    i = i2;
                    break;
                }
                i++;
            } else {
                i = 80;
                break;
            }
        }
        int i3 = i / 8;
        this.keys = new long[i3];
        this.values = new Object[i3];
    }

    @Override // java.lang.Object
    public final String toString() {
        if (this.garbage) {
            gc();
        }
        int i = this.size;
        if (i <= 0) {
            return "{}";
        }
        // The builder is presized at 28 characters per entry.
        StringBuilder sb = new StringBuilder(i * 28);
        sb.append('{');
        for (int i2 = 0; i2 < this.size; i2++) {
            if (i2 > 0) {
                sb.append(", ");
            }
            if (this.garbage) {
                gc();
            }
            sb.append(this.keys[i2]);
            sb.append('=');
            Object valueAt = valueAt(i2);
            // An entry whose value is the map itself prints as "(this Map)" instead of recursing
            // forever.
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    public final E valueAt(int i) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[i];
    }

    /**
     * Two-index compaction: i2 is the write position and i3 the read position. Live entries slide
     * left in order and vacated value slots are nulled, e.g. values [a, DELETED, b] become [a, b,
     * null] with size 2.
     */
    public final void gc() {
        int i = this.size;
        long[] jArr = this.keys;
        Object[] objArr = this.values;
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            Object obj = objArr[i3];
            if (obj != DELETED) {
                if (i3 != i2) {
                    jArr[i2] = jArr[i3];
                    objArr[i2] = obj;
                    objArr[i3] = null;
                }
                i2++;
            }
        }
        this.garbage = false;
        this.size = i2;
    }

    /**
     * Returns the fallback l when the key is missing or its slot holds DELETED.
     */
    public final Object get(long j, Long l) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, j);
        if (binarySearch >= 0) {
            Object obj = this.values[binarySearch];
            if (obj != DELETED) {
                return obj;
            }
        }
        return l;
    }

    public final void put(long j, E e) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, j);
        if (binarySearch >= 0) {
            this.values[binarySearch] = e;
            return;
        }
        // The code treats a negative search result as the bitwise complement of the insertion
        // point.
        int i = ~binarySearch;
        // A DELETED slot at the insertion point is reused in place; the key fits there without
        // breaking the ordering, so nothing shifts.
        if (i < this.size) {
            Object[] objArr = this.values;
            if (objArr[i] == DELETED) {
                this.keys[i] = j;
                objArr[i] = e;
                return;
            }
        }
        // Compacting happens only when the arrays are full and holding deleted slots, and the
        // insertion point is searched again because compaction moves entries.
        if (this.garbage) {
            int i2 = this.size;
            long[] jArr = this.keys;
            if (i2 >= jArr.length) {
                gc();
                i = ~ArrayUtils.binarySearch(this.keys, this.size, j);
            }
        }
        int i3 = this.size;
        // Growth rounds (size + 1) * 8 up to the next (1 << k) - 12 and divides by 8, e.g. size 14
        // gives 120, rounded to 244, so 30 slots. If no k below 32 fits, the result is exactly
        // size + 1 slots.
        if (i3 >= this.keys.length) {
            int i4 = (i3 + 1) * 8;
            int i5 = 4;
            while (true) {
                if (i5 >= 32) {
                    break;
                }
                int i6 = (1 << i5) - 12;
                if (i4 <= i6) {
                    i4 = i6;
                    break;
                }
                i5++;
            }
            long[] jArr2 = new long[i4 / 8];
            Object[] objArr2 = new Object[jArr2.length];
            long[] jArr3 = this.keys;
            System.arraycopy(jArr3, 0, jArr2, 0, jArr3.length);
            Object[] objArr3 = this.values;
            System.arraycopy(objArr3, 0, objArr2, 0, objArr3.length);
            this.keys = jArr2;
            this.values = objArr2;
        }
        int i7 = this.size;
        // Shifts keys and values from the insertion point one place right to open slot i;
        // appending at the end needs no shift.
        if (i7 - i != 0) {
            long[] jArr4 = this.keys;
            System.arraycopy(jArr4, i, jArr4, i + 1, i7 - i);
            Object[] objArr4 = this.values;
            System.arraycopy(objArr4, i, objArr4, i + 1, this.size - i);
        }
        this.keys[i] = j;
        this.values[i] = e;
        this.size++;
    }

    @Override // java.lang.Object
    public final LongSparseArray<E> clone() {
        try {
            LongSparseArray<E> longSparseArray = (LongSparseArray) super.clone();
            longSparseArray.keys = (long[]) this.keys.clone();
            longSparseArray.values = (Object[]) this.values.clone();
            return longSparseArray;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Values are nulled so the map no longer holds them, while old keys stay in the array beyond
     * the new size of 0.
     */
    public final void clear() {
        int i = this.size;
        Object[] objArr = this.values;
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = null;
        }
        this.size = 0;
        this.garbage = false;
    }
}

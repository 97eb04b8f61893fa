/*
 * Zero-size list that holds a backing array; EMPTY is a shared instance over an empty Object
 * array. Every size and range query returns 0.
 */
package rikka.appops;

public final class EmptyImmutableList<E> extends IndexableCollection<E> {

    public static final EmptyImmutableList EMPTY = new EmptyImmutableList<>(new Object[0]);

    public final transient Object[] array;

    public EmptyImmutableList(Object[] array) {
        this.array = array;
    }

    @Override
    public final E get(int i) {
        // The index is checked against a size of 0 before the array is read.
        ViewUtils.checkIndex(i, 0);

        return (E) this.array[i];
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final int internalArrayEnd() {
        return 0;
    }

    @Override
    public final int copyIntoArray(Object[] dest) {
        // Zero elements are copied, so dest is left unchanged.
        System.arraycopy(this.array, 0, dest, 0, 0);
        return 0;
    }
}

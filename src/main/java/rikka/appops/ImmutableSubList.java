/*
 * Read-only window over another IndexableCollection, without copying. Index i maps to source index
 * i + offset, and size is length. For example, with offset 3 and length 4, get(0) reads
 * source.get(3), and index 4 fails checkIndex against 4. The backing array is shared with the
 * source, and the end and total positions are shifted by offset.
 */
package rikka.appops;

public final class ImmutableSubList extends IndexableCollection {
    public final IndexableCollection source;
    public final transient int offset;
    public final transient int length;

    public ImmutableSubList(IndexableCollection source, int offset, int length) {
        super();
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final Object get(int index) {
        ViewUtils.checkIndex(index, this.length);
        return this.source.get(index + this.offset);
    }

    @Override
    public final IndexableCollection subList(int fromIndex, int toIndex) {
        ViewUtils.checkRange(fromIndex, toIndex, this.length);
        // Bounds are checked against this window, then shifted into the source, so subList(1, 3)
        // with offset 3 becomes source.subList(4, 6) rather than a view of a view.
        return this.source.subList(fromIndex + this.offset, toIndex + this.offset);
    }

    @Override
    public final Object[] internalArray() {
        return this.source.internalArray();
    }

    @Override
    public final int endIndex() {
        return this.source.endIndex() + this.offset;
    }

    @Override
    public final int totalSize() {
        return this.source.endIndex() + this.offset + this.length;
    }
}

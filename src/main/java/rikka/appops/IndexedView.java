/*
 * List over an IndexableCollection that passes the collection's current size and the start index
 * to the base list and reads each get straight from the source.
 */
package rikka.appops;

public final class IndexedView<E> extends AbstractIndexedList<E> {
    public final IndexableCollection<E> source;

    public IndexedView(IndexableCollection<E> collection, int index) {
        super(collection.size(), index);
        this.source = collection;
    }

    @Override // rikka.appops.AbstractIndexedList
    public final E get(int i) {
        return this.source.get(i);
    }
}

/*
 * Exposes another sequence lazily transformed: each call to next pulls one source element and
 * passes it through the transform, so nothing is computed ahead or cached, and each new iterator
 * starts a fresh pass over the source.
 */
package rikka.appops;

import java.util.Iterator;

public final class MappingSequence<T, R> implements ItemSequence<R> {
   public final ItemSequence<T> source;
   public final UnaryFunction<T, R> transform;

   public MappingSequence(ItemSequence<? extends T> source, UnaryFunction<? super T, ? extends R> transform) {
      super();
      // The unchecked casts drop the wildcards; the fields are only used to read elements from
      // source and hand them to transform, which the bounds allow.
      this.source = (ItemSequence<T>) source;
      this.transform = (UnaryFunction<T, R>) transform;
   }

   @Override
   public final Iterator<R> iterator() {
      final class MappingIterator implements Iterator<R>, ReadOnlyMarker {
         public final Iterator<T> iterator = MappingSequence.this.source.iterator();

         @Override
         public final boolean hasNext() {
            return this.iterator.hasNext();
         }

         @Override
         public final R next() {
            return MappingSequence.this.transform.invoke(this.iterator.next());
         }

         @Override
         public final void remove() {
            // Removal always throws, so this iterator can never alter the source.
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      }
      return new MappingIterator();
   }
}

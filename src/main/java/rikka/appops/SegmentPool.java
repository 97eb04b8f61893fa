package rikka.appops;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A pool of [BufferSegment] instances.
 */
public final class SegmentPool {

    // Sentinel value to signal that some thread owns current head's next.
    public static final BufferSegment emptySegment = new BufferSegment(new byte[0], 0, 0, false);

    /**
     * Rounded down to a power of two so that "id & (bucketCount - 1)" picks a bucket. For example,
     * 4 processors gives 7, then 4, so the mask selects 0-3. A single processor gives one bucket.
     */
    public static final int bucketCount = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);

    public static final AtomicReference<BufferSegment>[] buckets;

    static {
        AtomicReference<BufferSegment>[] references = new AtomicReference[bucketCount];
        for (int i = 0; i < bucketCount; i++) {
            references[i] = new AtomicReference<>();
        }
        buckets = references;
    }

    /**
     * Pops a segment from the calling thread's bucket. It allocates a new segment when the bucket
     * is empty or another thread holds it.
     */
    public static final BufferSegment take() {
        int index = (int) (Thread.currentThread().getId() & (bucketCount - 1));
        AtomicReference<BufferSegment> bucket = buckets[index];

        // Take the whole list, leaving the sentinel in its place
        BufferSegment head = bucket.getAndSet(emptySegment);

        // The getAndSet above leaves the sentinel as a lock: while it is in place, other takers
        // allocate and recyclers skip.
        if (head == emptySegment) {
            // Another thread is updating now, so we must allocate a new segment
            return new BufferSegment();
        }

        if (head == null) {
            // The list is empty, so release the bucket and allocate a new segment
            bucket.set(null);
            return new BufferSegment();
        }

        // Update the head with the segment after the head, release the lock
        bucket.set(head.next);
        // limit is reset to 0 because, inside the pool, limit holds the list's running byte count.
        head.next = null;
        head.limit = 0;
        return head;
    }

    /**
     * Requires next to be null, otherwise it throws IllegalArgumentException. Shared
     * segments are silently dropped.
     */
    public static final void recycle(BufferSegment segment) {
        if (!((segment.next == null))) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }

        if (segment.shared) {
            return; // This segment cannot be recycled.
        }

        int id = (int) (Thread.currentThread().getId() & (bucketCount - 1));

        AtomicReference<BufferSegment> bucket = buckets[id];
        BufferSegment here = bucket.get();

        if (here == emptySegment) {
            // Someone else taking
            return;
        }

        // Check limit
        int byteCount = here != null ? here.limit : 0;
        // The head's limit is the list total, and each push adds 8192, so a bucket holds at most 8
        // segments.
        if (byteCount >= 65536) {
            // Pool is full
            return;
        }

        segment.next = here;
        segment.pos = 0;
        segment.limit = byteCount + 8192;

        boolean pushed = true;
        // Retries only while the bucket still holds here. Once it changes, the segment is dropped
        // rather than pushed onto a stale head.
        while (!bucket.compareAndSet(here, segment)) {
            if (bucket.get() != here) {
                // Someone else changed the bucket meanwhile
                pushed = false;
                break;
            }
        }

        if (!pushed) {
            segment.next = null; // don't retain data
        }
    }
}

/*
 * Sink that drains a segmented Buffer into an OutputStream, copying one segment at a time and
 * checking the timeout before each copy. Segments that are fully consumed are unlinked and
 * returned to SegmentPool. flush and close go straight to the stream.
 */
package rikka.appops;

import java.io.IOException;
import java.io.OutputStream;

public final class StreamSink implements Sink2 {
    public final OutputStream out;
    public final Timeout timeoutState;

    public StreamSink(OutputStream out, Timeout timeout) {
        this.out = out;
        this.timeoutState = timeout;
    }

    @Override
    public final void write(Buffer source, long byteCount) throws IOException {
        // Checks byteCount against the buffer's size before any bytes move.
        ViewUtils.checkOffsetAndCount(source.size, 0, byteCount);
        while (byteCount > 0) {
            timeoutState.throwIfReached();
            BufferSegment segment = source.head;
            // Copies at most the rest of the head segment: with 10 bytes left and byteCount 25, 10
            // go now and the loop takes the remaining 15 from the next segment.
            int toCopy = (int) Math.min(byteCount, segment.limit - segment.pos);
            out.write(segment.data, segment.pos, toCopy);

            segment.pos += toCopy;
            byteCount -= toCopy;
            source.size -= toCopy;

            if (segment.pos == segment.limit) {
                source.head = segment.next();
                SegmentPool.recycle(segment);
            }
        }
    }

    @Override
    public final void flush() throws IOException {
        out.flush();
    }

    @Override
    public final void close() throws IOException {
        out.close();
    }

    @Override
    public final Timeout timeout() {
        return timeoutState;
    }

    @Override
    public final String toString() {
        return "sink(" + out + ")";
    }
}

/*
 * Wraps a byte source so that each chunk read is also copied into a cache writer. End of stream
 * closes the writer. A read error, or a close whose discard wait does not succeed, notifies the
 * callback instead. The closed flag makes whichever of these comes first run only once.
 */
package rikka.appops;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class CacheSource implements ByteSource {
    public final ByteSourceReader source;
    public final VoidCallback callback;
    public final CacheWriter cacheWriter;
    public boolean closed;

    public CacheSource(ByteSourceReader source, DiskCache.EntryRequest callback, BufferedCacheWriter cacheWriter) {
        this.source = source;
        this.callback = callback;
        this.cacheWriter = cacheWriter;
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long result;
        try {
            result = source.read(sink, byteCount);
        } catch (IOException e) {
            if (!this.closed) {
                this.closed = true;
                callback.onAction();
            }
            throw e;
        }
        CacheWriter c = cacheWriter;
        if (result == -1L) {
            if (!this.closed) {
                this.closed = true;
                c.close();
            }
            return -1L;
        }
        // The read appended result bytes to the end of sink, so copying starts at size minus
        // result: with 100 bytes before and 20 read, offsets 100 to 119 are copied.
        long offset = sink.size - result;
        long copyCount = result;
        sink.copyTo(c.getCacheBuffer(), offset, copyCount);
        c.flush();
        return result;
    }

    @Override
    public void close() throws IOException {
        if (!this.closed) {
            boolean discarded = false;
            try {
                // Waits up to 100 ms through awaitDiscard, and an IOException counts as not
                // discarded; the source itself is closed in every case.
                discarded = Util.awaitDiscard(this, 100, TimeUnit.MILLISECONDS);
            } catch (IOException ignored) {
            }
            if (!discarded) {
                this.closed = true;
                callback.onAction();
            }
        }
        this.source.close();
    }
}

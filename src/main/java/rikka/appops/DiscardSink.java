/*
 * Sink that discards every write by skipping byteCount bytes of the source buffer; close and flush
 * do nothing, and timeout returns Timeout.NONE.
 */
package rikka.appops;

import java.io.EOFException;

public final class DiscardSink implements Sink2 {
    @Override
    public final void write(Buffer source, long byteCount) throws EOFException {
        source.skip(byteCount);
    }

    @Override
    public final void close() {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final Timeout timeout() {
        return Timeout.NONE;
    }
}

/*
 * Base stream that passes flush and close straight to the StreamSink it wraps; subclasses supply
 * the remaining StreamSink methods.
 */
package rikka.appops;

import java.io.IOException;

public abstract class ForwardingStream implements StreamSink {
    public final StreamSink delegate;

    public ForwardingStream(StreamSink sink) {
        this.delegate = sink;
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }
}

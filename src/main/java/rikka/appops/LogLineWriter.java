/*
 * Collects written characters into a buffer one line at a time. A newline, flush or close ends the
 * current line and empties the buffer, and the newline itself is never stored.
 */
package rikka.appops;

import java.io.Writer;

public final class LogLineWriter extends Writer {

    public final StringBuilder buffer = new StringBuilder(128);

    @Override
    public final void close() {
        flushBuffer();
    }

    @Override
    public final void flush() {
        flushBuffer();
    }

    @Override
    public final void write(char[] chars, int off, int len) {
        for (int i = 0; i < len; i++) {
            char ch = chars[off + i];

            if (ch == '\n') {
                flushBuffer();
            } else {
                buffer.append(ch);
            }
        }
    }

    /**
     * An empty buffer is skipped, so consecutive newlines do nothing.
     */
    public final void flushBuffer() {
        StringBuilder sb = buffer;
        if (sb.length() > 0) {
            sb.toString();
            sb.delete(0, sb.length());
        }
    }
}

/*
 * Declares a reader that is both a byte source and a NIO readable channel, with calls to read
 * primitives, strings, lines and byte arrays, and to peek, skip, select and drain into a buffer.
 */
package rikka.appops;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * Because this extends ReadableByteChannel, an implementation must also supply read(ByteBuffer),
 * isOpen and close.
 */
public interface ByteSourceReader extends ByteSource, ReadableByteChannel {

    SourceBuffer buffer();

    byte readByte() throws IOException;

    void require(long byteCount) throws IOException;

    String readStringWithCharset(Charset charset) throws IOException;

    String readUtf8Line() throws IOException;

    short readShort() throws IOException;

    String readUtf8(long byteCount) throws IOException;

    InputStream openInputStream();

    boolean exhausted() throws IOException;

    void skip(long byteCount) throws IOException;

    ImmutableBytes peekByteString(long byteCount) throws IOException;

    long readAllTo(SourceBuffer sink) throws IOException;

    long readAllBytesCount() throws IOException;

    int readInt() throws IOException;

    byte[] readByteArray() throws IOException;

    ImmutableBytes readByteString() throws IOException;

    int select(ByteStringOptions options) throws IOException;
}

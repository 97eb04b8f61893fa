package rikka.appops;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what DataOutputWriter writes: bytes, big-endian ints, counts (written as ints) and
 * strings (int byte length, -1 for null, then UTF-8 bytes). A short file ends in EOFException, another
 * negative length in IOException.
 */
public final class BackupReader extends DataInputStream {
    public BackupReader(InputStream in) {
        super(in);
    }

    public long readCount() throws IOException {
        return readInt();
    }

    public String readString() throws IOException {
        int length = readInt();
        if (length == -1) {
            return null;
        }
        if (length < 0) {
            throw new IOException("Bad string length " + length);
        }
        byte[] bytes = new byte[length];
        readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

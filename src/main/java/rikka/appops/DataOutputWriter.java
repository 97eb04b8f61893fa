package rikka.appops;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian writer for templates.bin and backup files. A string is an int byte length (-1 for
 * null) followed by its UTF-8 bytes; BackupReader reads the same layout.
 */
public final class DataOutputWriter extends DataOutputStream {
    public DataOutputWriter(OutputStream out) {
        super(out);
    }

    public void writeString(String value) throws IOException {
        if (value == null) {
            writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        write(bytes, 0, bytes.length);
    }
}

/*
 * Encodes nested tag-length-value records into an output Buffer. writeMessage runs a block against
 * a fresh Buffer pushed onto bufferStack. It then pops that buffer and writes an identifier byte,
 * a length and the buffered bytes into the enclosing buffer, so a record's children are complete
 * before its own header is written. hasNested carries upward whether any child record was written,
 * and nameStack tracks the names of open records for toString.
 */
package rikka.appops;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MessageWriter {
    public final ArrayList<Sink> bufferStack;
    public final ArrayList<String> nameStack;
    public final ArrayList<Integer> pendingTags;
    /**
     * Cleared when a writeMessage starts and set true when one finishes, so after a block runs it
     * tells whether the block completed at least one child record.
     */
    public boolean hasNested;

    public MessageWriter(Buffer output) {
        // The output sits at the bottom of the stack and writeMessage only pops what it pushed, so
        // currentBuffer returns the output when no record is open.
        bufferStack = new ArrayList<>(new ReadOnlyCollection<Sink>(new Sink[]{output}, true));
        pendingTags = new ArrayList<Integer>();
        nameStack = new ArrayList<String>();
    }

    @Override
    public final String toString() {
        List<String> list = nameStack;
        String str = " / ";
        CharSequence separator = str;
        return CollectionUtils.joinToString(list, separator, null, null, null, 62);
    }

    public final void writeMessage(String name, int tag, long size, UnaryFunction<? super Sink, UnitSingleton> block) {
        try {
            Buffer buffer = new Buffer();
            List list = bufferStack;
            list.add(buffer);
            hasNested = false;
            ArrayList<String> list2 = nameStack;
            list2.add(name);
            int tagFlags;
            try {
                block.invoke(buffer);
                // A block that wrote child records gets bit 32 in the identifier byte.
                tagFlags = hasNested ? 32 : 0;
                hasNested = true;
            } finally {
                // Popping in finally keeps both stacks balanced even when the block throws.
                bufferStack.remove(bufferStack.size() - 1);
                nameStack.remove(nameStack.size() - 1);
            }
            Sink currentBuffer = currentBuffer();
            // A size under 31 fits in the low five bits; for example tag 0 with size 16 and no
            // children writes 0x10. From 31 up, those bits are all set to 31 and size follows as a
            // varint.
            if (size < 31) {
                currentBuffer.writeByte(tag | tagFlags | (int) size);
            } else {
                currentBuffer.writeByte(tag | tagFlags | 31);
                writeVarint(size);
            }
            long nestedSize = buffer.size;
            // Lengths below 128 take one byte. Larger ones write 128 plus the byte count, then the
            // length big-endian: for 300 that is 0x82, then 300 shifted by 8 and by 0, written as
            // 0x01 and 0x2C.
            if (nestedSize < 128) {
                currentBuffer.writeByte((int) nestedSize);
            } else {
                int sizeBytes = (64 - Long.numberOfLeadingZeros(nestedSize) + 7) / 8;
                currentBuffer.writeByte(sizeBytes | 128);
                IntProgression progression = DeviceInfoUtils.downTo((sizeBytes - 1) * 8, 0);
                IntProgression step = DeviceInfoUtils.withStep(progression, 8);
                int first = step.first;
                int last = step.last;
                int stepValue = step.step;
                boolean progressing;
                if (stepValue >= 0) {
                    progressing = first <= last;
                } else {
                    progressing = first >= last;
                }
                if (progressing) {
                    int i = first;
                    while (true) {
                        currentBuffer.writeByte((int) (nestedSize >> i));
                        if (i == last) {
                            break;
                        }
                        i += stepValue;
                    }
                }
            }
            currentBuffer.writeAll(buffer);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Sink currentBuffer() {
        // Top of bufferStack: the buffer of the innermost open record, or the output when none is
        // open.
        return bufferStack.get(bufferStack.size() - 1);
    }

    /**
     * Writes v in seven-bit groups, most significant first, with bit 128 set on every byte except
     * the last. writeMessage calls it only for a size of 31 or more. For 200 the shifts are 7 and
     * 0, giving 0x81 then 0x48.
     */
    public final void writeVarint(long v) throws IOException {
        Sink currentBuffer = currentBuffer();
        IntProgression progression = DeviceInfoUtils.downTo((((64 - Long.numberOfLeadingZeros(v) + 6) / 7 - 1) * 7), 0);
        IntProgression step = DeviceInfoUtils.withStep(progression, 7);
        int first = step.first;
        int last = step.last;
        int stepValue = step.step;
        boolean progressing;
        if (stepValue >= 0) {
            progressing = first <= last;
        } else {
            progressing = first >= last;
        }
        if (progressing) {
            int i = first;
            while (true) {
                currentBuffer.writeByte(((int) ((v >> i) & 127)) | (i == 0 ? 0 : 128));
                if (i == last) {
                    return;
                }
                i += stepValue;
            }
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

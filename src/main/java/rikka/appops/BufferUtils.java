/*
 * Reads lines from a segmented byte buffer and matches the buffer's leading bytes against a packed
 * trie of options. readLine cuts the text before a known terminator offset. select walks the trie
 * node by node across the circular segment list and returns the index of the matched option, or a
 * negative code.
 */
package rikka.appops;

import java.io.EOFException;

public final class BufferUtils {
    public static final byte[] hexDigits = MathUtils.toUtf8Bytes("0123456789abcdef");

    /**
     * newline is the offset of the '\n' byte. For "hi\r\n" newline is 3 and byte 2 is 13, so the
     * method reads "hi" and skips two bytes. For "hi\n" it reads "hi" and skips one.
     */
    public static final String readLine(Buffer buffer, long newline)
            throws EOFException {
        // a '\r' right before the '\n' is dropped together with it
        if (newline > 0 && buffer.getByte(newline - 1) == 13) {
            String result = buffer.readString(newline - 1, Charsets.UTF_8);
            buffer.skip(2);
            return result;
        }
        String result = buffer.readString(newline, Charsets.UTF_8);
        buffer.skip(1);
        return result;
    }

    /**
     * Returns the matched option's index, -1 when nothing matches, or -2 when selectTruncated is
     * set and the data ends mid-match. An empty buffer gives -1 or -2 at once.
     */
    public static final int select(
            Buffer buffer, ByteStringOptions options, boolean selectTruncated) {
        BufferSegment head = buffer.head;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }

        BufferSegment s = head;
        byte[] data = s.data;
        int pos = s.pos;
        int limit = s.limit;

        int[] trie = options.trie;
        int stringsOffset = 0;
        int result = -1;
        trieWalk:
        while (true) {
            // Each node opens with two ints. The first is a scan length when negative or a select
            // count when positive. The second is an option index that already matches at this
            // point, or -1.
            int scanOrSelect = trie[stringsOffset++];
            int possibleResult = trie[stringsOffset++];
            if (possibleResult != -1) {
                result = possibleResult;
            }
            if (s == null) {
                break;
            }

            int nextStep;
            if (scanOrSelect < 0) {
                // A scan node needs -scanOrSelect bytes that must all equal the trie bytes in
                // order. Any mismatch returns the best result found so far.
                int trieLimit = stringsOffset + (scanOrSelect * -1);
                while (true) {
                    int byteA = data[pos++] & 0xff;
                    if (byteA != trie[stringsOffset++]) return result;
                    boolean atEndOfTrie = stringsOffset == trieLimit;
                    if (pos == limit) {
                        s = s.next;
                        pos = s.pos;
                        limit = s.limit;
                        data = s.data;
                        // Segments form a ring, so coming back to head means the data is used up.
                        // A scan cut short there counts as truncated.
                        if (s == head) {
                            if (!atEndOfTrie) break trieWalk;
                            s = null;
                        }
                    }
                    if (atEndOfTrie) {
                        nextStep = trie[stringsOffset];
                        break;
                    }
                }

            } else {
                int b = data[pos++] & 0xff;
                // A select node lists scanOrSelect candidate bytes followed by the same number of
                // next steps, so the step for candidate k sits scanOrSelect entries after it.
                int trieLimit = stringsOffset + scanOrSelect;
                while (true) {
                    if (stringsOffset == trieLimit) return result;
                    if (b == trie[stringsOffset]) {
                        nextStep = trie[stringsOffset + scanOrSelect];
                        if (pos == limit) {
                            s = s.next;
                            pos = s.pos;
                            limit = s.limit;
                            data = s.data;
                            if (s == head) {
                                s = null;
                            }
                        }
                        break;
                    }
                    stringsOffset++;
                }
            }

            // A non-negative step is a final option index. A negative step is the negated trie
            // offset of the next node.
            if (nextStep >= 0) return nextStep;
            stringsOffset = -nextStep;
        }

        // The buffer ran out before the trie walk finished.
        return selectTruncated ? -2 : result;
    }
}

/*
 * Removes a "|" margin from multi-line text, as Kotlin's trimMargin does. The text is split into
 * lines and a blank first or last line is dropped. Each line whose first non-whitespace character
 * is "|" keeps only what follows it, and other lines stay unchanged. The kept lines are joined
 * with "\n".
 */
package rikka.appops;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringMargins extends ViewUtils {

    public static String trimMargin(String text) {
        if (!!StringsKt.isBlank("|")) {
            throw new IllegalArgumentException("marginPrefix must be non-blank string.".toString());
        }
        // Lines break at CRLF, LF or CR, so mixed line endings all become "\n" in the output.
        DelimitedSequence lineRanges = StringUtils.split(text, new String[]{"\r\n", "\n", "\r"}, false, 0);
        MarginTransform transform = new MarginTransform(text);
        List lines = ArrayUtils.toReadOnlyList(ListHelper.asIterable(new MappingSequence<>(lineRanges, transform)));
        int length = text.length();
        // The capacity hint is the input length. The output is never longer than the input,
        // because lines are only dropped or shortened and each separator becomes a single "\n".
        int capacityHint = lines.size() * 0 + length;
        int lastIndex = ArrayUtils.getLastIndex(lines);
        ArrayList result = new ArrayList<>();
        Iterator iterator = lines.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            int nextIndex = index + 1;
            String value = null;
            if (index < 0) {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }
            String line = (String) item;
            // Blank first and last lines are dropped
            if (index != 0 && index != lastIndex || !StringsKt.isBlank(line)) {
                int lineLength = line.length();
                // Index of the first non-whitespace character, or -1 if the line is all whitespace
                int indentEnd = 0;
                while (true) {
                    if (indentEnd >= lineLength) {
                        indentEnd = -1;
                        break;
                    }
                    if (!DeviceInfoUtils.isWhitespaceOrSpace(line.charAt(indentEnd))) {
                        break;
                    }
                    indentEnd++;
                }
                if (indentEnd != -1 && StringsKt.startsWith(line, "|", indentEnd, false)) {
                    value = line.substring("|".length() + indentEnd);
                }
                if (value != null) {
                    MarginHolder.marker.getClass();
                } else {
                    value = line;
                }
            }
            if (value != null) {
                result.add(value);
            }
            index = nextIndex;
        }
        StringBuilder builder = new StringBuilder(capacityHint);
        CollectionsHelper.joinTo(result, builder, "\n", "", "", -1, "...", null);
        return builder.toString();
    }

}

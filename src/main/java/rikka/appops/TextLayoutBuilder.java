/*
 * Collects StaticLayout settings in public fields, with defaults set by the constructor, and turns
 * them into a layout in build. Callers change fields between construction and build. build clamps
 * width and end, ellipsizes single-line text beforehand, and passes spacing only when it is not
 * the default and hyphenation only for multi-line text. build also writes back to text, end and
 * alignment, so a later call sees those adjusted values.
 */
package rikka.appops;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

public final class TextLayoutBuilder {

    public boolean rtl;
    public final TextPaint paint;
    public final int width;

    public CharSequence text;
    public int end;
    public Layout.Alignment alignment;
    public float spacingMult;
    public float spacingAdd;
    public TextUtils.TruncateAt ellipsize;
    public int maxLines;
    public int hyphenationFrequency;
    public boolean includePad;

    public TextLayoutBuilder(CharSequence text, TextPaint paint, int width) {
        this.text = text;
        this.paint = paint;
        this.width = width;
        // end covers the whole text by default. Reading text.length() here means the constructor
        // needs a non-null text, even though build later accepts null.
        this.end = text.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
        this.spacingMult = 1.0f;
        this.spacingAdd = 0.0f;
        this.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL;
        this.includePad = true;
        this.ellipsize = null;

    }

    public StaticLayout build() throws LayoutException {
        if (text == null)
            text = "";
        // A negative width is clamped to 0 for both ellipsizing and layout.
        final int width = Math.max(0, this.width);

        CharSequence text = this.text;

        // Single-line text is shortened to fit the width in a local copy, so this.text keeps the
        // full string.
        if (maxLines == 1) {
            text = TextUtils.ellipsize(text, paint, width,
                    ellipsize);
        }

        // end is clamped to the text that may now be shorter, and the result is stored. For
        // example, end 20 on text ellipsized to 12 chars becomes 12.
        end = Math.min(text.length(), end);

        // For a single right-to-left line, the text is aligned to the opposite edge, and that
        // alignment stays in the field after build.
        if (rtl && maxLines == 1) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0,
                end, paint, width);
        builder.setAlignment(alignment);
        builder.setIncludePad(includePad);
        builder.setTextDirection(rtl
                ? TextDirectionHeuristics.RTL
                : TextDirectionHeuristics.LTR);
        if (ellipsize != null) {
            builder.setEllipsize(ellipsize);
        }
        builder.setMaxLines(maxLines);
        // Line spacing is only passed when it differs from the defaults of 0 extra and a 1x
        // multiplier.
        if ((spacingAdd != 0.0f) || (spacingMult != 1.0f)) {
            builder.setLineSpacing(spacingAdd, spacingMult);
        }
        // Hyphenation is only set for layouts allowing more than one line, since single-line text
        // was already ellipsized.
        if (maxLines > 1) {
            builder.setHyphenationFrequency(hyphenationFrequency);
        }

        return builder.build();
    }

    public static final class LayoutException extends Exception {
    }
}

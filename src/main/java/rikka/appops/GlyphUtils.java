package rikka.appops;

import android.graphics.Paint;

public final class GlyphUtils {
    public static final int NONE;

    static {
        NONE = 0;
        new ThreadLocal<>();
    }

    public static final class GlyphChecker {
        /**
         * Checks whether {@link Paint} can render the whole text.
         */
        public static boolean hasGlyph(Paint paint, String string) {
            return paint.hasGlyph(string);
        }
    }
}

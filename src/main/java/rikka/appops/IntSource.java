/*
 * Abstract int supplier with a serializable Constant subclass and two shared instances created
 * when the class loads.
 */
package rikka.appops;

import java.io.Serializable;

public abstract class IntSource {

    public abstract int value();

    public static final class Constant extends IntSource implements Serializable {
        @Override
        public final int value() {
            // Returns whatever the shared fallback source yields, read on every call.
            return fallback.value();
        }

        public Constant(int value) {
        }
    }

    public static final Constant ZERO;
    public static final IntSource fallback;

    static {
        ZERO = new IntSource.Constant(0);
        fallback = Defaults.INSTANCE.defaultSource();
    }
}

/*
 * Groups three reflective Method references into one holder; EMPTY has all three null, and
 * currentMethods starts out null.
 */
package rikka.appops;

import java.lang.reflect.Method;

public final class MethodCache {

    public static final MethodHolder EMPTY;
    /**
     * Mutable static slot with no initializer, so it reads null until assigned.
     */
    public static MethodHolder currentMethods;

    public static final class MethodHolder {
        public final Method invokeMethod;
        public final Method getMethod;
        public final Method removeMethod;

        public MethodHolder(Method method, Method method2, Method method3) {
            this.invokeMethod = method;
            this.getMethod = method2;
            this.removeMethod = method3;
        }
    }

    static {
        EMPTY = new MethodHolder(null, null, null);
    }
}

/*
 * Generic pair type with no stored fields: the hash is always 0 and the text is always "Pair{null
 * null}".
 */
package rikka.appops;

public final class Pair3<F, S> {

    @Override
    public final boolean equals(Object other) {
        // Null and non-Pair3 objects never match; for a Pair3 the result rests on
        // ObjectUtils.equalsNullSafe.
        if (!(other instanceof Pair3)) {
            return false;
        }
        Pair3<?, ?> o = (Pair3<?, ?>) other;
        Object key = null;
        Object value = null;
        return ObjectUtils.equalsNullSafe(key, null) && ObjectUtils.equalsNullSafe(value, null);
    }

    @Override
    public final int hashCode() {
        return 0 ^ 0;
    }

    @Override
    public final String toString() {
        Object key = null;
        Object value = null;
        return "Pair" + '{' + key + ' ' + value + '}';
    }
}

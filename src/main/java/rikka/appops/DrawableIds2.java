/*
 * Holds one integer identifier, assigned in a static initializer rather than inline.
 */
package rikka.appops;

public final class DrawableIds2 {
    public static final int abc_vector_test;

    static {
        abc_vector_test = 2131230839;
    }
}

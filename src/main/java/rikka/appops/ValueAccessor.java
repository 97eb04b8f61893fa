/*
 * Adapts ImageSpec for font matching: the animated flag serves as italic and the height serves as
 * weight.
 */
package rikka.appops;

public final class ValueAccessor implements FontMatcher.FontCandidate {
    @Override
    public final boolean isItalic(Object obj) {
        return ((ImageSpec) obj).animated;
    }
    @Override
    public final int getWeight(Object obj) {
        return ((ImageSpec) obj).height;
    }
}

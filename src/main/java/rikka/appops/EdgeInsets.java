/*
 * Immutable left, top, right and bottom inset values that convert to and from
 * android.graphics.Insets. of() returns the shared ZERO instance when all four sides are zero.
 */
package rikka.appops;

import android.graphics.Insets;

public final class EdgeInsets {
    public static final class PlatformInsetsApi {
        public static Insets of(int i, int i2, int i3, int i4) {
            return Insets.of(i, i2, i3, i4);
        }
    }

    public static final EdgeInsets ZERO = new EdgeInsets(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    /**
     * Arguments are in the order left, top, right, bottom, the same order used by of() and by
     * Insets.of.
     */
    public EdgeInsets(int i, int i2, int i3, int i4) {
        this.left = i;
        this.top = i2;
        this.right = i3;
        this.bottom = i4;
    }

    public static EdgeInsets of(int i, int i2, int i3, int i4) {
        // The all-zero case returns the shared ZERO. Other values are new objects, so compare them
        // with equals, not ==.
        return (i == 0 && i2 == 0 && i3 == 0 && i4 == 0) ? ZERO : new EdgeInsets(i, i2, i3, i4);
    }

    public static EdgeInsets fromPlatformInsets(Insets insets) {
        return of(ApiCompat2.getLeftInset(insets), ChannelVisibility.getTopInset(insets), ApiHelper.getRight(insets), ViewBoundsUtils.getBottomInset(insets));
    }

    public static EdgeInsets max(EdgeInsets first, EdgeInsets second) {
        // Takes the larger value on each side. Example: max((1,5,0,2), (3,0,0,4)) gives (3,5,0,4).
        return of(Math.max(first.left, second.left), Math.max(first.top, second.top), Math.max(first.right, second.right), Math.max(first.bottom, second.bottom));
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class must match, so a subclass instance is never equal to this.
        if (obj == null || EdgeInsets.class != obj.getClass()) {
            return false;
        }
        EdgeInsets edgeInsets = (EdgeInsets) obj;
        return this.bottom == edgeInsets.bottom && this.left == edgeInsets.left && this.right == edgeInsets.right && this.top == edgeInsets.top;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: (1,2,3,4) hashes to ((1*31+2)*31+3)*31+4 = 31810.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Insets{left=" +
                this.left +
                ", top=" +
                this.top +
                ", right=" +
                this.right +
                ", bottom=" +
                this.bottom +
                "}";
    }

    public final Insets toPlatformInsets() {
        int i = this.right;
        int i1 = this.bottom;
        return PlatformInsetsApi.of(this.left, this.top, i, i1);
    }
}

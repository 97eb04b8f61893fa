/*
 * Immutable, serializable pair of two values that may be null; equality, hashing and text all use
 * both components.
 */
package rikka.appops;

import java.io.Serializable;

public final class Pair2<A, B>
implements Serializable {
    public final A first;
    public final B second;

    public Pair2(A a, B b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // instanceof ignores type arguments, so pairs are compared by their values alone.
        if (!(object instanceof Pair2)) {
            return false;
        }
        Pair2 pair = (Pair2) object;
        if (!ViewUtils.equal(this.first, pair.first)) {
            return false;
        }
        if (!ViewUtils.equal(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        A a = this.first;
        // A null component hashes as 0; for example, hashes 2 and 5 give 2*31+5 = 67.
        int hash = (a == null ? 0 : a.hashCode()) * 31;
        B b = this.second;
        return hash + (b != null ? b.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}

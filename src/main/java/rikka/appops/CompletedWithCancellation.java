/*
 * Value object pairing a result with a callback to run on cancellation; equality, hashing and the
 * text form all cover both fields.
 */
package rikka.appops;

public final class CompletedWithCancellation {

    public final Object result;

    public final UnaryFunction<Throwable, UnitSingleton> onCancellation;

    public CompletedWithCancellation(Object result, UnaryFunction<? super Throwable, UnitSingleton> onCancellation) {
        this.result = result;
        // The unchecked cast only narrows the wildcard type so it can be stored; it does nothing
        // at run time.
        this.onCancellation = (UnaryFunction<Throwable, UnitSingleton>) onCancellation;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompletedWithCancellation)) return false;
        CompletedWithCancellation other = (CompletedWithCancellation) o;
        Object current = this.result;
        Object otherResult = other.result;
        if (!ViewUtils.areEqual(current, otherResult)) return false;
        return ViewUtils.areEqual(this.onCancellation, other.onCancellation);
    }

    @Override
    public final int hashCode() {
        Object current = this.result;
        // The hash is 31 times the result's hash (0 for a null result) plus the callback's hash,
        // e.g. result hash 2 and callback hash 5 give 67.
        int hash = (current == null ? 0 : current.hashCode()) * 31;
        return hash + this.onCancellation.hashCode();
    }

    @Override
    public final String toString() {
        return "CompletedWithCancellation(result=" + this.result + ", onCancellation=" + this.onCancellation + ')';
    }
}

/*
 * Wraps a Class as a TypeReference, with equality and hashing taken from the wrapped class.
 */
package rikka.appops;

public final class ClassReference implements TypeReference {
    public final Class<?> type;

    public ClassReference(Class type) {
        this.type = type;
    }

    /**
     * Null or any non-ClassReference gives false; otherwise the wrapped classes are compared with
     * ViewUtils.safeEquals.
     */
    @Override
    public boolean equals(Object other) {
        boolean isData;
        Class data = null;
        isData = other instanceof ClassReference;
        if (isData) {
            data = ((ClassReference) other).type;
            Class thisType = this.type;
            boolean isCurrent = ViewUtils.safeEquals(thisType, data);
            if (isCurrent) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the wrapped class's hash, so wrappers that are equal hash alike; the type must be
     * non-null here.
     */
    @Override
    public int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public String toString() {
        // The class's own toString followed by a fixed note.
        return this.type.toString() + " (Kotlin reflection is not available)";
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}

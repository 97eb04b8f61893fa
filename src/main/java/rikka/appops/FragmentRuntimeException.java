/*
 * Abstract unchecked exception that carries a message and the Fragment it concerns, for subclasses
 * to throw.
 */
package rikka.appops;

public abstract class FragmentRuntimeException extends RuntimeException {
    public final androidx.fragment.app.Fragment fragment;

    public FragmentRuntimeException(androidx.fragment.app.Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}

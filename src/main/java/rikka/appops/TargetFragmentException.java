/*
 * Fragment exceptions whose messages name the fragments involved. One covers setting a target
 * fragment with request code 0, the other getting a target fragment.
 */
package rikka.appops;

public final class TargetFragmentException extends FragmentException {

    public TargetFragmentException(androidx.fragment.app.d parentFragment, androidx.preference.b targetFragment) {
        super(parentFragment, "Attempting to set target fragment " + targetFragment + " with request code 0 for fragment " + parentFragment);
    }

    public TargetFragmentException(androidx.fragment.app.d fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }

}

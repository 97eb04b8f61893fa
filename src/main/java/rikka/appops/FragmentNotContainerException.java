/*
 * Error raised when a fragment is added to a container that is not a FragmentContainerView; the
 * message names both.
 */
package rikka.appops;

import android.view.ViewGroup;

public final class FragmentNotContainerException extends FragmentRuntimeException {
    public FragmentNotContainerException(androidx.fragment.app.Fragment fragment, ViewGroup container) {
        super(fragment, "Attempting to add fragment " + fragment + " to container " + container + " which is not a FragmentContainerView");
    }
}

package rikka.appops;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Raised when a fragment is added to a container through the {@code <fragment>} tag.
 */
public final class FragmentContainerException extends FragmentRuntimeException {

    /**
     * The message includes both the fragment and the container, as their toString forms.
     */
    public FragmentContainerException(Fragment fragment,
                                      ViewGroup container) {
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment
                + " to container " + container);
    }
}

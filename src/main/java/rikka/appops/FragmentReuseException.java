/*
 * Reports an attempt to reuse a fragment, naming the fragment and its previous ID in the message.
 */
package rikka.appops;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentRuntimeException {
    public FragmentReuseException(Fragment fragment, String str) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + str);
    }
}

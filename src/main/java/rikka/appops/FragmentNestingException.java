/*
 * Raised when a fragment is placed into a container inside a parent fragment's view without the
 * parent's child fragment manager; the message names both fragments and the container id.
 */
package rikka.appops;

public final class FragmentNestingException extends FragmentRuntimeException {

	public FragmentNestingException(androidx.fragment.app.d fragment, androidx.fragment.app.d parentFragment, int id) {
		super(fragment, "Attempting to nest fragment " + fragment + " within the view of parent fragment " + parentFragment + " via container with ID " + id + " without using parent's childFragmentManager");
	}
}

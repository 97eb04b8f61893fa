/*
 * Immutable holder of one boolean; the second constructor ignores its int argument.
 */
package rikka.appops;

public final class BooleanFlag {
	public final boolean enabled;

	public BooleanFlag(boolean enabled) {
		this.enabled = enabled;
	}

	public BooleanFlag(boolean enabled, int ignored) {
		this.enabled = enabled;
	}
}

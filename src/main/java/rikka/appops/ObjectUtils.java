/*
 * Wrappers over java.util.Objects: equality where two nulls are equal, and one hash over all the
 * arguments.
 */
package rikka.appops;

import java.util.Objects;

public final class ObjectUtils {
	public static boolean equalsNullSafe(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static int hashAll(Object... args) {
		return Objects.hash(args);
	}
}

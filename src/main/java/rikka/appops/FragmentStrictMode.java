/*
 * Declares the flags that name fragment checks and penalties, an empty default policy, and a walk
 * up a chain of fragments that ends by returning that default policy.
 */
package rikka.appops;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

public final class FragmentStrictMode {

    public static final EmptyPolicy defaultPolicy = EmptyPolicy.INSTANCE;


    public enum DetectFlag {
        PENALTY_LOG,
        PENALTY_DEATH,
        DETECT_FRAGMENT_REUSE,
        DETECT_FRAGMENT_TAG_USAGE,
        DETECT_WRONG_NESTED_HIERARCHY,
        DETECT_RETAIN_INSTANCE_USAGE,
        DETECT_SET_USER_VISIBLE_HINT,
        DETECT_TARGET_FRAGMENT_USAGE,
        DETECT_WRONG_FRAGMENT_CONTAINER
    }

    public static final class EmptyPolicy {

        public static final EmptyPolicy INSTANCE = new EmptyPolicy();

        public EmptyPolicy() {
            new LinkedHashMap<>();
        }
    }

    public static void applyPolicy(FragmentRuntimeException violation) {
        // The violating fragment is read only when feature flag 3 is enabled.
        if (FeatureFlags.isEnabled(3)) {
            violation.fragment.getClass();
        }

    }

    public static EmptyPolicy detectPolicy(Fragment fr) {
        Fragment current = fr;
        // Follows 只是路过的魔法少女 from each fragment until it reaches null, calling 坏耶() on any fragment
        // for which 不可以() is true; the result is always defaultPolicy.
        while (true) {
            if (current == null) {
                return defaultPolicy;
            }
            if (current.不可以()) {
                current.坏耶();
            }
            current = current.只是路过的魔法少女;
        }
    }
}

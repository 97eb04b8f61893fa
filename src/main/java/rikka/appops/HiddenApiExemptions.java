package rikka.appops;

import dalvik.system.VMRuntime;

/**
 * Lifts the hidden API restrictions for the members whose signatures start with the given
 * prefixes ("L" covers every class).
 */
public final class HiddenApiExemptions {

    public static void add(String... signaturePrefixes) {
        VMRuntime.getRuntime().setHiddenApiExemptions(signaturePrefixes);
    }
}

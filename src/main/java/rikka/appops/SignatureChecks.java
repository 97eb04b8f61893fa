/*
 * Compares the signatures as sets, so order and duplicates are ignored: [A, B] matches [B, A, A].
 * A null array counts as unsigned, the same as an empty one.
 */
package rikka.appops;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Compares two packages' signatures as PackageManager.compareSignatures answers: 0 when both are
 * signed by the same set.
 */
public final class SignatureChecks {

    public static int compare(Signature[] first, Signature[] second) {
        // The first side is checked first, so two unsigned packages give NEITHER_SIGNED rather
        // than FIRST_NOT_SIGNED.
        if (first == null || first.length == 0) {
            return second == null || second.length == 0
                    ? PackageManager.SIGNATURE_NEITHER_SIGNED : PackageManager.SIGNATURE_FIRST_NOT_SIGNED;
        }
        if (second == null || second.length == 0) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }
        return new HashSet<>(Arrays.asList(first)).equals(new HashSet<>(Arrays.asList(second)))
                ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
    }
}

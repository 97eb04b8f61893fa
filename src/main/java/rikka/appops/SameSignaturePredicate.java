/*
 * A one-argument Kotlin predicate that is true when SignatureChecks.compare returns 0 for the
 * stored package's signatures and the candidate's; getPackagesForOps uses it to drop packages
 * signed like "android".
 */
package rikka.appops;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import android.content.pm.PackageInfo;

public final class SameSignaturePredicate extends Lambda implements Function1 {
    public final PackageInfo info;

    public SameSignaturePredicate(PackageInfo packageInfo) {
        super(1);
        this.info = packageInfo;
    }

    @Override
    public final Object invoke(Object o) {
        PackageInfo candidate = (PackageInfo) o;
        return SignatureChecks.compare(info.signatures, candidate.signatures) == 0;
    }
}

package rikka.appops;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import android.content.pm.PackageInfo;

/**
 * True when PackageChecks.getSkipReason gives a reason to leave the given PackageInfo out.
 */
public final class PackageNotNullPredicate extends Lambda implements Function1 {
    public static final PackageNotNullPredicate INSTANCE = new PackageNotNullPredicate();

    public PackageNotNullPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object packageInfo) {
        return PackageChecks.getSkipReason((PackageInfo) packageInfo) != null;
    }
}

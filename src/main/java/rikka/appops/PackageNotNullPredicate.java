package rikka.appops;

import kotlin.jvm.internal.Lambda;

import android.content.pm.PackageInfo;

/**
 * True when PackageChecks.getPackage finds a package for the given PackageInfo.
 */
public final class PackageNotNullPredicate extends Lambda implements UnaryFunction {
    public static final PackageNotNullPredicate INSTANCE = new PackageNotNullPredicate();

    public PackageNotNullPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object packageInfo) {
        return PackageChecks.getPackage((PackageInfo) packageInfo) != null;
    }
}

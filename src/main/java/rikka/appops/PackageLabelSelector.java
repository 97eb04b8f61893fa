/*
 * Kotlin one-argument function object that casts its input to PackageOpsHolder and returns that
 * holder's label; a shared stateless INSTANCE is provided.
 */
package rikka.appops;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PackageLabelSelector extends Lambda implements Function1 {

    public static final PackageLabelSelector INSTANCE = new PackageLabelSelector();

    public PackageLabelSelector() {
        // 1 is the arity passed to Lambda, matching Function1.
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument that is not a PackageOpsHolder throws ClassCastException here.
        PackageOpsHolder packageOpsHolder = (PackageOpsHolder) obj;
        return packageOpsHolder.label;
    }
}

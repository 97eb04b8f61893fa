/*
 * Zero-argument function returning the given fragment's activity; requireActivity throws
 * IllegalStateException if the fragment is not attached, so invoke it only while attached.
 */
package rikka.appops.backup;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProvider extends Lambda implements Function0 {
    public final BackupRestoreFragment owner;

    public FragmentOwnerProvider(BackupRestoreFragment fragment) {
        super(0);
        this.owner = fragment;
    }

    @Override
    public final Object invoke() {
        return this.owner.requireActivity();
    }

}

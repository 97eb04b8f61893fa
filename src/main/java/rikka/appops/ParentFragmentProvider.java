/*
 * Supplies the fragment's host activity on each invoke; requireActivity throws
 * IllegalStateException when the fragment is not attached, so invoke only after attach.
 */
package rikka.appops;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ParentFragmentProvider extends Lambda implements Function0 {
    public final Fragment receiver;

    protected ParentFragmentProvider(Fragment fragment) {
        super(0);
        this.receiver = fragment;
    }

    @Override
    public final Object invoke() {
        return receiver.requireActivity();
    }
}

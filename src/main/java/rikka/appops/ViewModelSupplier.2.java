/*
 * A Function0 that calls the wrapped provider, casts the result to ResultRow and returns its
 * ViewModelStore; PackageChooserFragment wraps a ParentFragmentProvider in it.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class ViewModelSupplier extends Lambda implements Function0 {

    public final Function0 provider;

    public ViewModelSupplier(ParentFragmentProvider provider) {
        super(0);
        this.provider = provider;
    }

    @Override
    public final Object invoke() {
        return ((ResultRow) provider.invoke()).getViewModelStore();
    }
}

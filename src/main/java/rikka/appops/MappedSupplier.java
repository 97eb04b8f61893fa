package rikka.appops;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MappedSupplier extends Lambda implements Function0 {
    public final Function0 source;

    public MappedSupplier(ParentFragmentProvider provider) {
        super(0);
        this.source = provider;
    }

    /**
     * Each call reads source again; its result must be a ViewModelStoreOwner.
     */
    @Override
    public final Object invoke() {
        return ((ViewModelStoreOwner) this.source.invoke()).getViewModelStore();
    }
}

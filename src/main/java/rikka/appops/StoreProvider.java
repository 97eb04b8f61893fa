package rikka.appops;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StoreProvider extends Lambda implements Function0 {
    public final Function0 provider;

    public StoreProvider(FragmentProvider provider) {
        super(0);
        this.provider = provider;
    }

    @Override
    public Object invoke() {
        // The provider's result must be a ViewModelStoreOwner or the cast throws. The store is looked up on
        // every call.
        return ((ViewModelStoreOwner) this.provider.invoke()).getViewModelStore();
    }
}

package rikka.appops;

import kotlin.jvm.internal.Lambda;

public final class StoreProvider extends Lambda implements Callback2 {
    public final Callback2 provider;

    public StoreProvider(FragmentProvider provider) {
        super(0);
        this.provider = provider;
    }

    @Override
    public Object invoke() {
        // The provider's result must be a ResultRow or the cast throws. The store is looked up on
        // every call.
        return ((ResultRow) this.provider.invoke()).getViewModelStore();
    }
}

/*
 * Zero-argument function that treats its provider's result as a ViewModelStoreOwner and returns
 * that owner's ViewModelStore; with FragmentOwnerProvider this is the activity's store, looked up
 * on each call.
 */
package rikka.appops.backup;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements Function0 {

    public final Function0 provider;

    public ViewModelStoreProvider(FragmentOwnerProvider fragmentOwnerProvider) {
        super(0);
        this.provider = fragmentOwnerProvider;
    }

    @Override
    public final Object invoke() {
        return ((ViewModelStoreOwner) this.provider.invoke()).getViewModelStore();
    }
}

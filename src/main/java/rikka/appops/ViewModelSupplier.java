/*
 * Function0 that calls the wrapped provider and returns that owner's ViewModelStore. If the
 * provider returns anything that is not a ViewModelStoreOwner, the cast throws ClassCastException.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import androidx.lifecycle.ViewModelStoreOwner;

public final class ViewModelSupplier extends Lambda implements Function0 {
    public final Function0 $provider;

    public ViewModelSupplier(ParentFragmentProvider provider) {
        super(0);
        this.$provider = provider;
    }

    @Override
    public final Object invoke() {
        return ((ViewModelStoreOwner) this.$provider.invoke()).getViewModelStore();
    }
}

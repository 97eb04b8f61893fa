package rikka.appops;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelOwnerProvider extends Lambda implements Function0 {

    public final Function0 parentProvider;

    public ViewModelOwnerProvider(ParentFragmentProvider parentFragmentProvider) {
        super(0);
        this.parentProvider = parentFragmentProvider;
    }

    @Override
    public final Object invoke() {
        // The produced object must be a ViewModelStoreOwner. Its store is what the view model lazy uses.
        return ((ViewModelStoreOwner) this.parentProvider.invoke()).getViewModelStore();
    }
}

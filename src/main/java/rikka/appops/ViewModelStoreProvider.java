package rikka.appops;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
    public final Function0 fragmentProvider;

    public ViewModelStoreProvider(FragmentProvider fragmentProvider) {
        super(0);
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public final Object invoke() {
        // The supplied object must be a ViewModelStoreOwner, or this cast throws. Its store scopes the view
        // model.
        return ((ViewModelStoreOwner) fragmentProvider.invoke()).getViewModelStore();
    }
}

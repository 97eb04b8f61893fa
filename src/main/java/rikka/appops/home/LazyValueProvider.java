package rikka.appops.home;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the given owner's ViewModelStore when the lazy view model is first built.
 */
public final class LazyValueProvider extends Lambda implements Function0 {
    public final ViewModelStoreOwner resultRow;

    public LazyValueProvider(ViewModelStoreOwner resultRow) {
        super(0);
        this.resultRow = resultRow;
    }

    @Override
    public Object invoke() {
        return this.resultRow.getViewModelStore();
    }
}

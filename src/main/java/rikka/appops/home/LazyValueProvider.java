package rikka.appops.home;

import rikka.appops.Function0;
import rikka.appops.Lambda;
import rikka.appops.ResultRow;

/**
 * Supplies the given ResultRow's ViewModelStore when the lazy view model is first built.
 */
public final class LazyValueProvider extends Lambda implements Function0 {
    public final ResultRow resultRow;

    public LazyValueProvider(ResultRow resultRow) {
        super(0);
        this.resultRow = resultRow;
    }

    @Override
    public Object create() {
        return this.resultRow.getViewModelStore();
    }
}

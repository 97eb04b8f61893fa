/*
 * Builds a view model by matching the requested class against the holders given at construction
 * and calling the matching holder's factory with the extras.
 */
package rikka.appops;

public final class ViewModelFactory3 implements androidx.lifecycle.p.a {
    public final rikka.appops.TypedHandlerHolder<?>[] holders;

    public ViewModelFactory3(rikka.appops.TypedHandlerHolder<?>... typedProviderHolderArr) {
        this.holders = typedProviderHolderArr;
    }

    @Override // androidx.lifecycle.p.a
    public final AppViewModel 尾巴捏捏(Class modelClass, ViewModelExtras extras) {
        TypedHandlerHolder<?>[] holders = this.holders;
        AppViewModel viewModel = null;
        // The loop does not stop at a match, so the last matching holder wins; if its factory
        // returns something that is not an AppViewModel, or no holder matches, an
        // IllegalArgumentException names the class.
        for (TypedHandlerHolder holder : holders) {
            if (MathUtils.equal(holder.modelClass, modelClass)) {
                Object created = holder.factory.invoke(extras);
                if (created instanceof AppViewModel) {
                    viewModel = (AppViewModel) created;
                } else {
                    viewModel = null;
                }
            }
        }
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
        }
        return viewModel;
    }
}

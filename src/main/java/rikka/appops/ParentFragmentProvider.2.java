/*
 * Function0 bound to a receiver: invoke casts the receiver to d and returns its h(), which
 * ViewModelSupplier then casts to ViewModelStoreOwner.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;

public final class ParentFragmentProvider extends BoundReference implements Function0 {

    protected ParentFragmentProvider(Object receiver) {
        super(receiver);
    }

    @Override
    public final Object invoke() {
        return ((androidx.fragment.app.d) receiver).h();
    }
}

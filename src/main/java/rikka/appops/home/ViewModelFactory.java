/*
 * Shared stateless factory, used through INSTANCE, that builds a new HomeViewModel each time it is
 * invoked for HomeActivity's lazy view model.
 */
package rikka.appops.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import rikka.appops.HomeViewModel;

public final class ViewModelFactory extends Lambda implements Function0 {
    public static final ViewModelFactory INSTANCE = new ViewModelFactory();

    public ViewModelFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new HomeViewModel();
    }
}

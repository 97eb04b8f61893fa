/*
 * One-argument Kotlin function that casts its argument to AppEntry and reports whether the owning
 * view model's selectedApps contains it, with the result boxed as a Boolean.
 */
package rikka.appops;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ContainsPredicate extends Lambda implements Function1 {
    public final AppListViewModel owner;

    public ContainsPredicate(AppListViewModel viewModel) {
        super(1);
        owner = viewModel;
    }

    @Override
    public final Object invoke(Object value) {
        AppEntry app = (AppEntry) value;
        return owner.selectedApps.contains(app);
    }
}

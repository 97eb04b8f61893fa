package rikka.appops;

import kotlin.jvm.internal.Lambda;

/**
 * Supplies this fragment as the owner whose view model store is used.
 */
public final class FragmentProvider extends Lambda implements Callback2 {
    public final androidx.fragment.app.d fragment;

    public FragmentProvider(androidx.fragment.app.d fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return this.fragment;
    }
}

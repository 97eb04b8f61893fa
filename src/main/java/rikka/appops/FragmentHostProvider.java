/*
 * A zero-argument Kotlin function object; each time it is invoked, it calls h() on the stored
 * fragment and returns the result.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class FragmentHostProvider extends Lambda implements Function0 {
    public final androidx.fragment.app.d fragment;

    public FragmentHostProvider(androidx.fragment.app.d fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        return this.fragment.h();
    }
}

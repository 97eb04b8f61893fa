/*
 * A Function0 bound to a receiver object; each invoke casts the receiver to Fragment and returns
 * the result of its h call.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;

import androidx.fragment.app.Fragment;

public final class ParentFragmentProvider extends CallableReference implements Function0 {

    protected ParentFragmentProvider(Object receiver) {
        super(receiver);
    }

    @Override
    public final Object invoke() {
        return ((Fragment) this.receiver).h();
    }
}

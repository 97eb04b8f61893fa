/*
 * Returns itself as its Scope, and the wrapped value's simple class name as its display name.
 */
package rikka.appops;

public class NamedBase extends BaseHost implements Callback2  {

    @Override
    public final Scope getScope() {
        Config.instance.getClass();
        return this;
    }

    @Override
    public final Object getDisplayName() {
        return ((ResponseWrapper) this).value.getClass().getSimpleName();
    }
}

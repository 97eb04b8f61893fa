/*
 * A WrappedRuntimeException subclass whose only constructor passes null to its superclass.
 */
package rikka.appops;

public final class DefaultHandler extends WrappedRuntimeException {
    protected DefaultHandler() {
        super(null);
    }
}

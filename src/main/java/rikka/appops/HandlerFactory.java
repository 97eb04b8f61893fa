package rikka.appops;

/**
 * Supplies the ClipboardGateListener in monitorLazy, which unregister releases as a gate.
 */
public final class HandlerFactory extends Lambda implements Function0 {
    public static final HandlerFactory INSTANCE = new HandlerFactory();

    public HandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new ClipboardGateListener(0);
    }
}

package rikka.appops;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * A system service by name, with each call relayed through the privileged service
 * (ShizukuBinderWrapper), so it runs with that service's identity.
 */
public final class BinderHelper<T> {

    public interface BinderConverter {
        Object asInterface(IBinder binder);
    }

    private final String name;
    private final BinderConverter converter;

    public BinderHelper(String name, BinderConverter converter) {
        this.name = name;
        this.converter = converter;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) converter.asInterface(new ShizukuBinderWrapper(ServiceManager.getService(name)));
    }
}

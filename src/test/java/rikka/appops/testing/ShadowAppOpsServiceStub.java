package rikka.appops.testing;

import android.os.IBinder;
import android.os.IInterface;

import com.android.internal.app.IAppOpsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers IAppOpsService.Stub.asInterface with a proxy that does nothing. The app reaches
 * the op service through the privileged server, so here asInterface gives the platform's own
 * proxy over the binder it is handed (or the local object, as on a device).
 */
@Implements(value = IAppOpsService.Stub.class, isInAndroidSdk = false)
public class ShadowAppOpsServiceStub {

    @Implementation
    protected static IAppOpsService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.android.internal.app.IAppOpsService");
        if (local instanceof IAppOpsService) {
            return (IAppOpsService) local;
        }
        try {
            java.lang.reflect.Constructor<?> proxy =
                    Class.forName("com.android.internal.app.IAppOpsService$Stub$Proxy").getDeclaredConstructor(IBinder.class);
            proxy.setAccessible(true);
            return (IAppOpsService) proxy.newInstance(binder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

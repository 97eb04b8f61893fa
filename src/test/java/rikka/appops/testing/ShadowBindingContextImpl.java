package rikka.appops.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import androidx.room.MultiInstanceInvalidationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric doesn't create a bound service; Room's invalidation service, which the app's database
 * binds when it opens, is created here and its binder handed over, as a device would.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowBindingContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MultiInstanceInvalidationService.class.getName())) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(MultiInstanceInvalidationService.class, intent).create().get().onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }
}

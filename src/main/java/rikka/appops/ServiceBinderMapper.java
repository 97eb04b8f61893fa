/*
 * Serves as a preference click and change listener and as a binder converter keyed by type.
 * convert returns an IUserManager proxy for type 2 and an IBatteryPropertiesRegistrar proxy for
 * any other type.
 */
package rikka.appops;

import android.os.Handler;
import android.os.IBatteryPropertiesRegistrar;
import android.os.IBinder;
import android.os.IUserManager;

import androidx.preference.Preference;

public final class ServiceBinderMapper implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, BinderHelper.BinderConverter, BinderResolver {
    /**
     * Selects which binder interface {@link #convert(IBinder)} returns.
     */
    public final int type;

    public ServiceBinderMapper(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Entry entry) {
        // Only checks that entry is not null, throwing NullPointerException otherwise.
        entry.getClass();
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppSettings.apply(-1);
        return true;
    }

    @Override
    public final Object convert(IBinder proxy) {
        final int type = this.type;
        if (type == 2) {
            return IUserManager.Stub.asInterface(proxy);
        }
        return IBatteryPropertiesRegistrar.Stub.asInterface(proxy);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Handler handler = Handlers.getMainHandler();
        Runnable action = ActionHolder.instance;
        // Removing the pending action before posting keeps rapid changes to one queued run;
        // returning true lets the preference keep the new value.
        handler.removeCallbacks(action);
        Handlers.getMainHandler().post(action);
        return true;
    }
}

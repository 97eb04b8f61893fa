package rikka.appops;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.hardware.display.IDisplayManager;
import android.os.Build;
import android.os.IBinder;

import androidx.preference.Preference;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

/**
 * One class serves several callback interfaces, and type selects the behaviour where it differs:
 * a system service's binder converter, and the crash report switch of the main settings page.
 */
public final class PreferenceCallback implements Preference.OnPreferenceChangeListener, BinderHelper.BinderConverter {

    public final int type;

    public PreferenceCallback(int i) {
        this.type = i;
    }

    @Override
    public final Object asInterface(IBinder iBinder) {
        // Type 4 gives the activity manager interface, and every other type gives the display
        // manager.
        switch (type) {
            case 4: {
                // API 26 and later use IActivityManager.Stub; older releases go through
                // ActivityManagerNative.
                return Build.VERSION.SDK_INT >= 26 ? IActivityManager.Stub.asInterface(iBinder) : ActivityManagerNative.asInterface(iBinder);
            }
            default:
                return IDisplayManager.Stub.asInterface(iBinder);
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        if (obj instanceof Boolean) {
            Boolean enabled = (Boolean) obj;
            // Each future is awaited on this thread; get() waits again when interrupted.
            Crashes.setEnabled(enabled).get();
            Analytics.setEnabled(enabled).get();
            // Read only after both toggles have completed: the switch keeps the new value only
            // when App Center took it.
            return ViewUtils.applyValue(Crashes.isEnabled().get(), obj);
        }
        return false;
    }
}

package rikka.appops;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.hardware.display.IDisplayManager;
import android.os.Build;
import android.os.IBinder;

import androidx.preference.Preference;

import com.android.internal.app.IAppOpsService;
import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import rikka.appops.app.OpEntryCompat;

/**
 * One class serves several callback interfaces, and type selects the behaviour where it differs.
 */
public final class PreferenceCallback implements TextInputLayout.f, BinderHelper.BinderListener, OpSorter.SortListener,
        Preference.OnPreferenceChangeListener, BinderHelper.BinderConverter {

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
                BinderHelper<IAppOpsService> serviceHolder = AppOpsServiceHolder.service;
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
        int value = ConstantsHolder.value;
        if (obj instanceof Boolean) {
            Boolean enabled = (Boolean) obj;
            // Each future is awaited, waiting again when interrupted
            AppCenterFutureImpl crashesFuture = Crashes.getInstance().又小又可爱(enabled);
            // Blocks the calling thread until the latch opens. An interrupt is swallowed, and the
            // thread's interrupted status is not restored.
            while (true) {
                try {
                    crashesFuture.latch.await();
                    break;
                } catch (InterruptedException e) {
                    // wait again
                }
            }
            AppCenterFutureImpl analyticsFuture = Analytics.getInstance().又小又可爱(enabled);
            while (true) {
                try {
                    analyticsFuture.latch.await();
                    break;
                } catch (InterruptedException e) {
                    // wait again
                }
            }
            // Read only after both toggles have completed.
            AppCenterFutureImpl crashesStateFuture = Crashes.只是路过的魔法少女();
            while (true) {
                try {
                    crashesStateFuture.latch.await();
                    break;
                } catch (InterruptedException e) {
                    // wait again
                }
            }
            return ViewUtils.applyValue(crashesStateFuture.result, obj);
        }
        return false;
    }

    @Override
    public final OpEntryCompat copy(OpEntryCompat original, int op, int mode, long time, long rejectTime, int duration) {
        OpEntryCompat entry = new OpEntryCompat(op, mode, time, rejectTime, duration);
        entry.sticky = original.sticky;
        entry.enabled = original.enabled;
        entry.isDefault = original.isDefault;
        return entry;
    }
}

/*
 * One object serves three roles, and which role runs depends on the call. As a binder converter it
 * turns an IBinder into a typed interface chosen by kind. As a change listener it re-posts a
 * shared runnable on the main handler. As a click listener it schedules a recovery task. Both
 * listeners return true, so a change is accepted and a click counts as handled.
 */
package rikka.appops;

import android.content.pm.ILauncherApps;
import android.content.pm.IPackageManager;
import android.os.IBinder;

import androidx.preference.Preference;

import rikka.appops.monitor.AutoRecoveryService;

public final class BinderPreferenceHandler implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener,
        BinderHelper.BinderConverter {

    public final int kind;

    public BinderPreferenceHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Object asInterface(IBinder binder) {
        // Only kind 2 yields a package manager interface; every other value, including 0 or
        // negative kinds, falls through to the launcher apps interface.
        switch (kind) {
            case 2:
                return IPackageManager.Stub.asInterface(binder);
            default:
                return ILauncherApps.Stub.asInterface(binder);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int state = ClipboardMonitorSettingsFragment.INITIAL_STATE;
        // Removing the pending copy before posting keeps at most one queued run, so several quick
        // changes collapse into one run of the runnable.
        Handlers.getMainHandler().removeCallbacks(ActionHolder.instance);
        Handlers.getMainHandler().post(ActionHolder.instance);
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        int defaultValue = AutoRecoverySettingsFragment.DEFAULT_VALUE;
        Runnable recoveryRunnable = AutoRecoveryService.restartTask;
        // Scheduling happens right away on each click, with 200 passed as the delay.
        AutoRecoveryService.Scheduler.schedule(200L);
        return true;
    }
}

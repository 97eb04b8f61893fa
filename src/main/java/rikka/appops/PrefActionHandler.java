/*
 * Single listener object that serves four callback interfaces, with type and target fixed at
 * construction. Only accept looks at type: it either launches an app entry through LauncherApps or
 * forwards a click. The other three callbacks ignore type and depend only on target's runtime
 * class. onPreferenceChange saves a night mode and recreates the activity, and onPreferenceClick
 * opens the system screen for the overlay permission.
 */
package rikka.appops;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import rikka.preference.SimpleMenuPreference;

/**
 * Each callback casts target to its own type: app card holder, menu preference, main settings
 * page or overlay settings fragment. A handler only works for the callbacks matching what
 * it was built with.
 */
public final class PrefActionHandler implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, SimpleMenuPopup.OnItemSelectedListener, Consumer<Object> {

    public final int type;
    public final Object target;

    public PrefActionHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    // Type 1 launches the held app entry; any other type forwards a click to the target view.
    @Override
    public void accept(Object event) {
        switch (type) {
            case 1: {
                BindingHolder holder = (AppCardHolder) target;
                // In this branch the event must be a LauncherApps instance and the holder's item a
                // LaunchTarget, or the casts throw ClassCastException.
                LauncherApps launcherApps = (LauncherApps) event;
                LaunchTarget launchTarget = (LaunchTarget) holder.item;
                LauncherHelper.launch(launcherApps, launchTarget.component, launchTarget.user);
                break;
            }
            default: {
                ((View.OnClickListener) event).onClick((View) target);
                break;
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        SimpleMenuPreference preference = (SimpleMenuPreference) target;
        // position indexes the entry values array, so a position past its end throws. The value is
        // stored only when callChangeListener returns true, which means no listener rejected it.
        String value = preference.getEntryValues()[position].toString();
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Fragment fragment = (ConstantsHolder) target;
        // Values that are not Integers are ignored but still reported as accepted by the return of
        // true.
        if (newValue instanceof Integer) {
            // -1 is the default when no night mode has been saved. Picking the mode that is
            // already saved does nothing. For example, with 2 saved, a new value of 2 is skipped,
            // while 1 is applied, saved and followed by recreation.
            int current = Prefs.getPreferences().getInt("night_mode", -1);
            if (current != ((Number) newValue).intValue()) {
                int nightMode = ((Number) newValue).intValue();
                AppCompatDelegate.setDefaultNightMode(nightMode);
                // apply writes in the background, but the new mode is already active in
                // AppCompatDelegate before the activity is recreated.
                Prefs.getPreferences().edit().putInt("night_mode", nightMode).apply();
                Activity activity = fragment.getActivity();
                // getActivity returns null when the fragment is detached; the mode is then still
                // set and saved, but nothing is recreated.
                if (activity != null) {
                    activity.recreate();
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Fragment fragment = (ClipboardMonitorSettingsFragment) target;
        // The package URI points the system screen at this app's own entry. The request code 10000
        // identifies the result when that screen returns.
        fragment.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + fragment.requireContext().getPackageName())), 10000);
        return true;
    }

}

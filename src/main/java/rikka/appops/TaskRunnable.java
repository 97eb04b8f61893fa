/*
 * Runnable whose action is chosen by kind. Kind 0 runs preferenceA as a PendingTask. Any other
 * kind passes the two preferences to updateSwitches on the target, an
 * AutoRecoverySettingsFragment.
 */
package rikka.appops;

import androidx.preference.TwoStatePreference;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object preferenceA;
    public final Object preferenceB;
    public final Object target;


    /**
     * Parameters come in a different order from the fields: target first and kind last.
     */
    public TaskRunnable(Object target, Object preferenceA, Object preferenceB, int kind) {
        this.kind = kind;
        this.target = target;
        this.preferenceA = preferenceA;
        this.preferenceB = preferenceB;
    }

    @Override
    public final void run() {
        Object task;

        switch (this.kind) {
            case 0:
                task = this.preferenceA;
                ((PendingTask) task).execute();
                throw null;
            default:
                // Casts fail with ClassCastException unless target is an
                // AutoRecoverySettingsFragment and both preferences are TwoStatePreference.
                AutoRecoverySettingsFragment fragment = (AutoRecoverySettingsFragment) this.target;
                TwoStatePreference preference1 = (TwoStatePreference) this.preferenceA;
                TwoStatePreference preference2 = (TwoStatePreference) this.preferenceB;
                int defaultValue = AutoRecoverySettingsFragment.DEFAULT_VALUE;
                fragment.updateSwitches(preference1, preference2);
                break;
        }
    }
}

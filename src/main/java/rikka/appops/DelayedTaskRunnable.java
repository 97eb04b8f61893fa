package rikka.appops;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Task id 1 launches through TaskLauncher. Any other id stores the current time and flags and
 * publishes them to the live values.
 */
public final class DelayedTaskRunnable implements Runnable {
    public final int taskId;

    public DelayedTaskRunnable(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        int i = this.taskId;

        if (i != 1) {
            ConfigEntry[] photoCheckHelper = TrialState.schedules;
            // The time is read once so the stored preference and the live value hold the same
            // number.
            long assetsLoad = System.currentTimeMillis();
            SharedPreferences.Editor edit = TrialState.getPreferenceStore().edit()
                    .putLong("xLl88GBcgHaWwMvj",
                    assetsLoad).putBoolean("t1to1q2rKF7GkD43",
                    true);
            // apply() writes asynchronously, and its result is not checked.
            edit.putLong("xrS4WOc2eiUIc3md", 0L).apply();
            // LiveData-style values are set directly on the main thread, otherwise posted
            if (CommonUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                ((MutableLiveValue) TrialState.premiumLazy.getValue()).setValue(Long.valueOf(assetsLoad));
                TrialState.getTrialLive().setValue(true);
                ((MutableLiveValue) TrialState.trialLazy.getValue()).setValue(0L);
            } else {
                ((MutableLiveValue) TrialState.premiumLazy.getValue()).setLatest(Long.valueOf(assetsLoad));
                TrialState.getTrialLive().setLatest(true);
                ((MutableLiveValue) TrialState.trialLazy.getValue()).setLatest(0L);
            }
            Handler handler = TrialState.mainHandler;
            DelayedRunnable delayedRunnable = TrialState.statusProvider;
            // Removing before posting leaves at most one pending copy of the status runnable
            // queued.
            handler.removeCallbacks(delayedRunnable);
            handler.post(delayedRunnable);
            return;
        } else {
            TaskLauncher.launch(null, true, null,
                    null, 13);

            return;
        }
    }
}

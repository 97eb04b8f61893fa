/*
 * Runs one of two jobs, chosen by an int id fixed at construction. The non-1 path first writes a
 * timestamp, a true flag and a zeroed long to the preference store. It then mirrors those same
 * three values into shared live values. Last, it reschedules the shared refresh runnable on the
 * main handler.
 */
package rikka.appops;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

/**
 * Task id 1 runs ActionHolder.perform. Any other id stores the current time and flags and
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
            ConfigEntry[] photoCheckHelper = AppGlobals.schedules;
            // The clock is read once and the same value goes to both the stored long and the live
            // value, so the two agree.
            long assetsLoad = System.currentTimeMillis();
            LocalPurchaseStore.Editor edit = AppGlobals.getPreferenceStore().edit()
                    .putLong("xLl88GBcgHaWwMvj",
                    assetsLoad).putBoolean("t1to1q2rKF7GkD43",
                    true);
            edit.putLong("xrS4WOc2eiUIc3md", 0L).apply();
            // LiveData-style values are set directly on the main thread, otherwise posted
            if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
                ((MutableLiveValue) AppGlobals.premiumLazy.getValue()).setValue(Long.valueOf(assetsLoad));
                AppGlobals.getTrialLive().setValue(true);
                ((MutableLiveValue) AppGlobals.trialLazy.getValue()).setValue(0L);
            } else {
                ((MutableLiveValue) AppGlobals.premiumLazy.getValue()).setLatest(Long.valueOf(assetsLoad));
                AppGlobals.getTrialLive().setLatest(true);
                ((MutableLiveValue) AppGlobals.trialLazy.getValue()).setLatest(0L);
            }
            Handler handler = AppGlobals.mainHandler;
            ActionRunnable delayedRunnable = AppGlobals.refreshRunnable;
            // Removing any pending post of the same runnable before posting it again means
            // back-to-back runs leave only one refresh queued, not several.
            handler.removeCallbacks(delayedRunnable);
            handler.post(delayedRunnable);
            return;
        } else {
            ActionHolder.perform(null, true, null, null);

            return;
        }
    }
}

/*
 * Holds process-wide state in static fields: a main-thread Handler, observable values for purchase
 * and schedule status, billing and payment components, and lazily built live values read from the
 * local purchase store. updateSchedule is the main writer. It picks one ConfigEntry from schedules
 * and derives flags from it. It publishes each flag only when it changed or when forced, pings
 * refreshLive, and re-posts updateTask for the entry's expiry. setValueSafely routes each of those
 * writes according to the calling thread. preferenceStore must be assigned before any of the
 * lazies is first read, and schedules before updateSchedule runs.
 */
package rikka.appops;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Objects;

import rikka.internal.billingclient.api.PaymentService;

public final class AppGlobals {

    /**
     * Handler on the main looper; scheduleRefresh posts refreshRunnable to it and updateSchedule
     * posts updateTask to it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Application application;

    public static LocalPurchaseStore preferenceStore;

    public static final MutableLiveValue<Boolean> isPremiumLive = new MutableLiveValue<>();

    public static final MutableLiveValue<Boolean> isSubscribedLive = new MutableLiveValue<>();

    /**
     * Starts at -1, so the first updateSchedule call publishes an expiry of 0 or any positive
     * value even when not forced.
     */
    public static final MutableLiveValue<Long> lastSyncLive = new MutableLiveValue<>(-1L);

    public static final MutableLiveValue<Boolean> isTrialLive = new MutableLiveValue<>();

    public static final MutableLiveValue<Boolean> isVisibleLive = new MutableLiveValue<>();

    /**
     * Set to null by updateSchedule whenever any of the other published values was written; its
     * value carries no data.
     */
    public static final MutableLiveValue<Object> refreshLive = new MutableLiveValue<>(null);

    public static final MutableLiveValue<ConfigEntry> currentScheduleLive = new MutableLiveValue<>(null);

    /**
     * Posted by updateSchedule for the chosen entry's expiry; it is removed before each new post,
     * so that path leaves at most one pending.
     */
    public static final DelayedTaskRunnable updateTask = new DelayedTaskRunnable(1);

    public static final ActionRunnable refreshRunnable = new ActionRunnable(2);

    public static ConfigEntry[] schedules;

    public static GooglePlayBilling billingManager;

    public static Analytics2 analytics;

    public static PaymentService paymentService;

    public static AppLogger settingsStore;

    /**
     * Each of the three SynchronizedLazy fields builds its MutableLiveValue from
     * AppGlobals.preferenceStore on first read: this one through TimestampProvider, trialLazy
     * through StringValueProvider and liveDataLazy through BooleanValueProvider.
     */
    public static final SynchronizedLazy premiumLazy = new SynchronizedLazy(TimestampProvider.INSTANCE);

    public static final SynchronizedLazy trialLazy = new SynchronizedLazy(StringValueProvider.INSTANCE);

    public static AlipayBilling alipay;

    public static RedeemCodeBilling redeemCode;

    /**
     * Told when the Google Play purchase, the Alipay order or the redeem code changes.
     */
    public static final MutableLiveValue<Object> purchaseState = new MutableLiveValue<>();

    public static final MutableLiveValue<Object> orderState = new MutableLiveValue<>();

    /**
     * Kept private; other code reaches it only through redeemState().
     */
    private static final MutableLiveValue<Object> redeemCodeState = new MutableLiveValue<>();

    public static MutableLiveValue<Object> redeemState() {
        return redeemCodeState;
    }

    public static int launchCount;

    public static int pendingCount;

    public static final SynchronizedLazy liveDataLazy = new SynchronizedLazy(BooleanValueProvider.INSTANCE);

    public static final SharedState sharedState = new SharedState(1);

    // Sets directly on the main thread, otherwise hands the value over for later delivery
    public static final <T> void setValueSafely(MutableLiveValue<T> liveData, T value) {
        // A thread without a looper gets null here, which never equals the main looper, so such
        // threads take the setLatest path.
        Looper mLooper1 = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        boolean isCurrent2 = Objects.equals(mLooper1, mainLooper);
        if (isCurrent2) {
            liveData.setValue(value);
        } else {
            liveData.setLatest(value);
        }
    }

    /**
     * Debounces: any pending refreshRunnable is removed before posting, so several calls within a
     * second collapse into one run 1000 ms after the last call.
     */
    public static final void scheduleRefresh() {
        Handler mainHandler = AppGlobals.mainHandler;
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, 1000L);
    }

    /**
     * Constant true; no state is consulted.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Returns the field as assigned, null if unset; the value providers dereference the result
     * directly.
     */
    public static LocalPurchaseStore getPreferenceStore() {
        LocalPurchaseStore prefStore = preferenceStore;
        if (prefStore != null) {
            return prefStore;
        }
        return null;
    }

    /**
     * Casts whatever liveDataLazy produces; with BooleanValueProvider that is a MutableLiveValue
     * built from a stored boolean.
     */
    public static MutableLiveValue getTrialLive() {
        SynchronizedLazy delegate = liveDataLazy;
        return (MutableLiveValue) delegate.getValue();
    }

    /**
     * forceUpdate writes all six values even when unchanged; scheduleNext controls whether
     * updateTask is re-posted for the chosen entry's expiry.
     */
    public static final void updateSchedule(boolean forceUpdate, boolean scheduleNext) {
        ConfigEntry[] schedules = AppGlobals.schedules;
        if (schedules == null) {
            schedules = null;
        }
        ConfigEntry latest = null;
        // Both the array and each entry are dereferenced, so neither may be null here.
        int length = schedules.length;
        for (int i = 0; i < length; i++) {
            ConfigEntry configEntry = schedules[i];
            // Only entries reporting hasSuffix are candidates; with none, latest stays null, every
            // flag below is false and the expiry is 0.
            boolean hasSuffix = configEntry.hasSuffix();
            if (hasSuffix) {
                if (latest == null) {
                    latest = configEntry;
                } else {
                    // An expiry of 0 replaces the current pick, but a later entry with a positive
                    // expiry then beats it: expiries 500, 0, 300 in that order end with 300.
                    long expiryTime = configEntry.getExpiryTime();
                    boolean isEmpty = expiryTime == 0L;
                    if (isEmpty) {
                        latest = configEntry;
                    } else {
                        long expiryTime1 = configEntry.getExpiryTime();
                        long expiryTime2 = latest.getExpiryTime();
                        boolean isGreater = expiryTime1 > expiryTime2;
                        if (isGreater) {
                            latest = configEntry;
                        }
                    }
                }
            }
        }

        // Active means the chosen entry has the suffix and isExpired reports false; this value
        // goes to isPremiumLive.
        boolean isActive = false;
        if (latest != null) {
            boolean hasSuffix1 = latest.hasSuffix();
            if (hasSuffix1) {
                boolean isExpired1 = latest.isExpired();
                if (!isExpired1) {
                    isActive = true;
                }
            }
        }

        boolean hasSuffix = false;
        if (latest != null) {
            hasSuffix = latest.hasSuffix();
        }

        // True for a chosen entry that has the suffix but has expired; this value goes to
        // isTrialLive.
        boolean isQuiet2 = false;
        if (hasSuffix) {
            if (!isActive) {
                isQuiet2 = true;
            }
        }

        long expiryTime3 = 0L;
        if (latest != null) {
            expiryTime3 = latest.getExpiryTime();
        }

        boolean quiet = false;
        if (latest != null) {
            quiet = latest.getBooleanValue();
        }

        boolean needsChanges = false;

        // Each of the six values is compared with its new value and written only on a change or
        // when forced; needsChanges records whether any write happened.
        MutableLiveValue liveDataToUpdate = currentScheduleLive;
        boolean isCurrent1 = Objects.equals(liveDataToUpdate.getValue(), latest);
        if (forceUpdate || !isCurrent1) {
            AppGlobals.setValueSafely(liveDataToUpdate, latest);
            needsChanges = true;
        }

        liveDataToUpdate = isPremiumLive;
        boolean isCurrent2 = Objects.equals(liveDataToUpdate.getValue(), isActive);
        if (forceUpdate || !isCurrent2) {
            AppGlobals.setValueSafely(liveDataToUpdate, isActive);
            needsChanges = true;
        }

        liveDataToUpdate = isSubscribedLive;
        boolean isCurrent3 = Objects.equals(liveDataToUpdate.getValue(), hasSuffix);
        if (forceUpdate || !isCurrent3) {
            AppGlobals.setValueSafely(liveDataToUpdate, hasSuffix);
            needsChanges = true;
        }

        liveDataToUpdate = isTrialLive;
        boolean isCurrent4 = Objects.equals(liveDataToUpdate.getValue(), isQuiet2);
        if (forceUpdate || !isCurrent4) {
            AppGlobals.setValueSafely(liveDataToUpdate, isQuiet2);
            needsChanges = true;
        }

        liveDataToUpdate = lastSyncLive;
        Object latest1 = liveDataToUpdate.getValue();
        Long newTime = (Long) latest1;
        // Compared as long after a null check, so a null current value counts as changed.
        boolean isBlank = newTime != null && newTime == expiryTime3;
        if (forceUpdate || !isBlank) {
            AppGlobals.setValueSafely(liveDataToUpdate, expiryTime3);
            needsChanges = true;
        }

        liveDataToUpdate = isVisibleLive;
        boolean isCurrent5 = Objects.equals(liveDataToUpdate.getValue(), quiet);
        if (forceUpdate || !isCurrent5) {
            AppGlobals.setValueSafely(liveDataToUpdate, quiet);
            needsChanges = true;
        }

        if (needsChanges) {
            AppGlobals.setValueSafely(AppGlobals.refreshLive, null);
        }

        Handler mainHandler = AppGlobals.mainHandler;
        DelayedTaskRunnable updateTask = AppGlobals.updateTask;
        // Removed before the early returns, so a call with scheduleNext false or with no future
        // expiry still cancels a pending update.
        mainHandler.removeCallbacks(updateTask);

        long now = System.currentTimeMillis();
        if (!scheduleNext) {
            return;
        }
        if (expiryTime3 <= 0) {
            return;
        }
        if (expiryTime3 <= now) {
            return;
        }

        // The wall-clock delay is added to uptime because postAtTime takes an uptimeMillis target:
        // an expiry 60000 ms from now is posted at current uptime plus 60000.
        long delay = expiryTime3 - now;
        long targetTimeMillis = SystemClock.uptimeMillis() + delay;
        mainHandler.postAtTime(updateTask, targetTimeMillis);
    }


    /**
     * Bit 1 of i forces forceUpdate to false and bit 2 sets scheduleNext; i = 3 gives
     * updateSchedule(false, true) and i = 0 gives updateSchedule(data, false).
     */
    public static void updateScheduleDefault(boolean data, int i) {
        boolean changes = ((i & 1) != 0) ? false : data;
        boolean scheduleNext = (i & 2) != 0;
        AppGlobals.updateSchedule(changes, scheduleNext);
    }
}

package rikka.appops;

import androidx.lifecycle.Observer;

import rikka.internal.billingclient.app.BillingClientLifecycle;

/**
 * Hands an observer of a StickyLiveData only values set after it was registered: the pending
 * flag is taken on delivery, so one value reaches the observer once.
 */
public final class PendingObserver<T> implements Observer<T> {
    public final BillingClientLifecycle.StickyLiveData<T> liveData;
    public final Observer<? super T> observer;

    public PendingObserver(BillingClientLifecycle.StickyLiveData<T> liveData, Observer<? super T> observer) {
        this.liveData = liveData;
        this.observer = observer;
    }

    @Override
    public void onChanged(T value) {
        if (liveData.hasValue.compareAndSet(true, false)) {
            observer.onChanged(value);
        }
    }
}

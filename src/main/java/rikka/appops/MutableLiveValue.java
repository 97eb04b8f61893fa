package rikka.appops;

import androidx.lifecycle.LiveData;

public class MutableLiveValue<T> extends LiveData<T> {

    public MutableLiveValue() {
    }

    public MutableLiveValue(T value) {
        super(value);
    }

    /**
     * Callable from any thread. A dispatch is posted only when no value is already pending; later
     * calls before it runs just overwrite the value, so only the latest one is delivered.
     */
    public final void setLatest(T value) {
        postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}

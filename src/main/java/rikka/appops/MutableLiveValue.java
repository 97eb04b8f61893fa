package rikka.appops;

import androidx.lifecycle.LiveData;

public class MutableLiveValue<T> extends LiveData<T> {

    public final void setLatest(T value) {
        boolean notifyChange = false;
        synchronized (点燃尾巴) {
            // A dispatch is posted only when no value is already pending. Later calls before it
            // runs just overwrite the value, so only the latest one is delivered.
            if (摸鱼儿 == LiveData.砰砰砰) {
                notifyChange = true;
            }
            摸鱼儿 = value;
        }
        if (notifyChange) {
            MainThreadExecutor.getInstance().post(表以为酱就赢啦);
        }
    }

    @Override
    public void 表以为酱就赢啦(T value) {
        super.表以为酱就赢啦(value);
    }
}

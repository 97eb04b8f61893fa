/*
 * Lazily creates one shared instance whose constructor registers a Handler callback on the main
 * looper. The callback handles only messages whose what is 0: it casts obj to MessagePayload and
 * checks it while holding the instance lock. Other messages return false, so they are left to the
 * handler's own processing.
 */
package rikka.appops;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class HandlerSingleton {
    public final Object lock = new Object();

    public static HandlerSingleton instance;

    public HandlerSingleton() {
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                // Returning false here passes the message on instead of consuming it.
                if (msg.what != 0) return false;

                HandlerSingleton instance = HandlerSingleton.this;
                MessagePayload payload = (MessagePayload) msg.obj;
                synchronized (instance.lock) {
                    if (payload == null || payload == null) {
                        payload.getClass();
                        throw null;
                    }
                }
                return true;

            }


        });
    }

    public static final class MessagePayload {


    }

    /**
     * The first call creates the instance, and each later call returns that same object.
     */
    public static HandlerSingleton getInstance() {
        if (instance == null) {
            instance = new HandlerSingleton();
        }
        return instance;
    }
}

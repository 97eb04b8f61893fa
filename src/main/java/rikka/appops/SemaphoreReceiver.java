package rikka.appops;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.concurrent.Semaphore;

/** Releases the semaphore when the shell command sends its result. */
public final class SemaphoreReceiver extends ResultReceiver {

    public final Semaphore semaphore;

    public SemaphoreReceiver(Semaphore semaphore) {
        super(null);
        this.semaphore = semaphore;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        semaphore.release();
    }
}

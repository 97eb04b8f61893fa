/*
 * Adapts a Runnable to Choreographer.FrameCallback so it runs on a frame once posted, ignoring the
 * frame time.
 */
package rikka.appops;

import android.view.Choreographer;

public final class RunnableFrameCallback implements Choreographer.FrameCallback {
    public final Runnable runnable;

    public RunnableFrameCallback(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void doFrame(final long frameTimeNanos) {
        runnable.run();
    }
}

/*
 * Adapts a runnable to an animation listener: the runnable runs each time the animation reports
 * its end, and every other callback does nothing.
 */
package rikka.appops;

public final class RunnableListenerAdapter implements AnimationHost.Listener {
  public final Runnable runnable;

  public RunnableListenerAdapter(PendingRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public final void onStart(AnimationHost s) {}

  @Override
  public final void onEnd(AnimationHost s) {
    runnable.run();
  }

  @Override
  public final void onPause() {}

  @Override
  public final void onStop() {}

  @Override
  public final void onResume() {}
}

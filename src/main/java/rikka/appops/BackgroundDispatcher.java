/*
 * A singleton coroutine dispatcher that posts every block to the shared default dispatcher's queue
 * with the background executor reference.
 */
package rikka.appops;

public final class BackgroundDispatcher extends CoroutineDispatcher {
  public static final BackgroundDispatcher INSTANCE = new BackgroundDispatcher();

  @Override
  public final void dispatch(Owner context, Runnable block) {
    DispatcherHolder dispatcherVar = DispatcherDefaults.DEFAULT;
    ExecutorRef executorRef = Schedulers.BACKGROUND;

    dispatcherVar.queue.post(block, executorRef, false);
  }
}

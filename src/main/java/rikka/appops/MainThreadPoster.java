/*
 * Runs work on the host's thread, and only while the host is alive: on that thread it runs first
 * inline, and from any other thread it posts a PostedTask built from both runnables to the host's
 * handler.
 */
package rikka.appops;

public final class MainThreadPoster implements Dispatcher {

    public final MainThreadHost host;

    public MainThreadPoster(MainThreadHost host) {
        this.host = host;
    }

    public final void post(
      Runnable first,
      Runnable second) {

        // Holding the host's lock keeps the alive check and the run or post together.
        synchronized(host) {
            if (host.isAlive()) {
                PostedTask task = new PostedTask(host, first, second);

                if (Thread.currentThread() == host.thread) {
                    first.run();
                } else {
                    host.handler.post(task);
                }
            }
        }

    }
}

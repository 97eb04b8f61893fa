/*
 * Delivers a stored row position to a list host's click callback when run. host must be a
 * ListControllerHost or the cast throws; with no callback set, running does nothing.
 */
package rikka.appops;

public final class ItemClickRunnable implements Runnable {

    public final Host host;
    public final int position;

    public ItemClickRunnable(Host host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void run() {
        ListController.ListControllerHost listHost = (ListController.ListControllerHost) host;
        ItemClickSupport.ItemClickCallback clickCallback = listHost.callback;
        if (null != clickCallback) {
            clickCallback.onItemClick(position);
        }
    }
}

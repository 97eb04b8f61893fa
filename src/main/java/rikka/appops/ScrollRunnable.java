/*
 * Runnable that shifts a SimpleMenuPopup's content view vertically with two scrollBy calls.
 */
package rikka.appops;

public final class ScrollRunnable implements Runnable {

    public final SimpleMenuPopup popup;
    public final int upDistance;
    public final int downDistance;

    public ScrollRunnable(SimpleMenuPopup popup,
                          int upDistance,
                          int downDistance) {
        this.popup = popup;
        this.upDistance = upDistance;
        this.downDistance = downDistance;
    }

    @Override
    public final void run() {
        SimpleMenuPopup menuPopup = popup;
        // The two calls give a net vertical scroll of downDistance - upDistance; up 40 and down
        // 100 move it by 60.
        menuPopup.getContentView().scrollBy(0, -upDistance);
        menuPopup.getContentView().scrollBy(0, downDistance);
    }
}

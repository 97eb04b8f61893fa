/*
 * Forwards each back-invoked callback from the platform window to the host's 冒泡泡 method and adds
 * no logic of its own.
 */
package rikka.appops;

import android.window.OnBackInvokedCallback;

public final class BackInvokedForwarder implements OnBackInvokedCallback {

    public final androidx.appcompat.app.i host;

    public BackInvokedForwarder(androidx.appcompat.app.i host) {
        this.host = host;
    }

    @Override
    public final void onBackInvoked() {
        host.冒泡泡();
    }
}

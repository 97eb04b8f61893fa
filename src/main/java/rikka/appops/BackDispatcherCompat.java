/*
 * Gets the back-invocation dispatcher from an activity, or casts a given object to that dispatcher
 * type.
 */
package rikka.appops;

import android.window.OnBackInvokedDispatcher;

public final class BackDispatcherCompat {
    public static OnBackInvokedDispatcher getOnBackInvokedDispatcher(BackHandlingActivity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedDispatcher asDispatcher(Object any) {
        return (OnBackInvokedDispatcher) any;
    }
}

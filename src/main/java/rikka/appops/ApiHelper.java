/*
 * Collects static one-line forwards to platform calls on window insets, attribute saving,
 * handlers, TLS sockets, views and accessibility actions, so callers reach each of these through a
 * plain static method. The methods keep no state and can be called in any order.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import javax.net.ssl.SSLSocket;

public final class ApiHelper {

    public static WindowInsets insetWindowInsets(WindowInsets windowInsets, int left, int top, int right, int bottom) {
        // WindowInsets.inset returns a new insets object reduced by the four amounts and leaves
        // the argument as it was, so callers must use the returned value.
        return windowInsets.inset(left, top, right, bottom);
    }

    public static void saveAttributeData(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attrSet, TypedArray a, int defStyleRes) {
        // Zero is passed as the default style attribute, so only defStyleRes names a fallback
        // style for the saved attribute data.
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attrSet, a, 0, defStyleRes);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets stableInsets) {
        builder.setStableInsets(stableInsets);
    }

    public static boolean hasCallbacks(Handler handler, DelayedRunnable delayedRunnable) {
        return handler.hasCallbacks(delayedRunnable);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static int getRight(Insets insets) {
        return insets.right;
    }

    public static String getApplicationProtocol(SSLSocket sSLSocket) {
        return sSLSocket.getApplicationProtocol();
    }

    public static void enableSessionTickets(SSLSocket sSLSocket) {
        SSLSockets.setUseSessionTickets(sSLSocket, true);
    }

    public static float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    public static AccessibilityNodeInfo.AccessibilityAction getPageDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN;
    }
}

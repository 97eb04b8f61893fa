/*
 * Static pass-throughs from a child view to its ViewParent's nested-scrolling callbacks: each
 * method calls the matching ViewParent method with the same arguments and returns its result where
 * it has one, with no checks or state of its own.
 */
package rikka.appops;

import android.view.View;
import android.view.ViewParent;

public final class NestedScrollHelper {

    public static void stopNestedScroll(ViewParent viewParent, View view) {
        viewParent.onStopNestedScroll(view);
    }

    public static void dispatchNestedScroll(ViewParent viewParent, View view, int i, int i2, int i3, int i4)
    {
        viewParent.onNestedScroll(view, i, i2, i3, i4);
    }

    public static boolean preDispatchFling(ViewParent viewParent, View view, float f, float f2) {
        return viewParent.onNestedPreFling(view, f, f2);
    }

    public static void startNestedScrollAccepted(ViewParent viewParent, View view, View view2, int i) {
        viewParent.onNestedScrollAccepted(view, view2, i);
    }

    public static boolean startNestedScroll(ViewParent viewParent, View view, View view2, int i) {
        return viewParent.onStartNestedScroll(view, view2, i);
    }

    /**
     * The int array passed on is the consumed output that the parent writes into during a
     * pre-scroll.
     */
    public static void preDispatchScroll(ViewParent viewParent, View view, int i, int i2, int[] iArr) {
        viewParent.onNestedPreScroll(view, i, i2, iArr);
    }

    public static boolean dispatchNestedFling(ViewParent viewParent, View view, float f, float f2, boolean z) {
        return viewParent.onNestedFling(view, f, f2, z);
    }
}

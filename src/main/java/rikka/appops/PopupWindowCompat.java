/*
 * Exposes PopupWindow's window layout type and anchor overlap as static getters and setters, each
 * forwarding straight to the given window.
 */
package rikka.appops;

import android.widget.PopupWindow;

public final class PopupWindowCompat {

  public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
    popupWindow.setWindowLayoutType(layoutType);
  }

  public static int getWindowLayoutType(PopupWindow popupWindow) {
    return popupWindow.getWindowLayoutType();
  }

  public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
    popupWindow.setOverlapAnchor(overlapAnchor);
  }

  public static boolean getOverlapAnchor(PopupWindow popupWindow) {
    return popupWindow.getOverlapAnchor();
  }
}

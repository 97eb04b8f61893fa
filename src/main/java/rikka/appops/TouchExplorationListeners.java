/*
 * Wraps a TouchExplorationListener in a new TouchExplorationStateAdapter on every call. It
 * registers or unregisters that adapter with the AccessibilityManager and returns the manager's
 * boolean result.
 */
package rikka.appops;

import android.view.accessibility.AccessibilityManager;

public final class TouchExplorationListeners {
  public static boolean addTouchExplorationListener(
      AccessibilityManager manager,
      TouchExplorationListener listener) {
    return manager.addTouchExplorationStateChangeListener(
        new TouchExplorationStateAdapter(listener));
  }

  public static boolean removeTouchExplorationListener(
      AccessibilityManager manager,
      TouchExplorationListener listener) {
    return manager.removeTouchExplorationStateChangeListener(
        new TouchExplorationStateAdapter(listener));
  }
}

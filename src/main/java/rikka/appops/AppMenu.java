/*
 * Declares an app-side menu type that adds nothing to Android's Menu interface.
 */
package rikka.appops;

import android.view.Menu;

public interface AppMenu extends Menu {}

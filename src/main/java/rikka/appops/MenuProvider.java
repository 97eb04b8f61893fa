/*
 * Callback contract for menu contributors: implementors must create and handle items, while the
 * close and prepare hooks do nothing by default.
 */
package rikka.appops;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuProvider {
   void onCreateMenu(Menu menu, MenuInflater infilter);

   boolean onMenuItemSelected(MenuItem item);

   default void onMenuClosed(Menu menu) {
   }

   default void onPrepareMenu(Menu menu) {
   }
}

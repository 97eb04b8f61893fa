/*
 * Shows an AllOpsFragment as the only content of this screen, and turns on the action bar's up
 * arrow when an action bar exists.
 */
package rikka.appops.allops;

import android.os.Bundle;

import rikka.appops.AllOpsFragment;
import rikka.appops.BaseActivity2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import rikka.appops.R;

public final class AllOpsActivity extends BaseActivity2 {

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.getSupportActionBar() != null) {
         this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }

      // This runs only on first creation; after a configuration change the fragment manager
      // restores the earlier fragment, and replacing it would throw away its saved state.
      if(savedInstanceState == null) {
         FragmentManager fragmentManager = this.getSupportFragmentManager();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         fragmentTransaction.replace(R.id.fragment_container, new AllOpsFragment());
         fragmentTransaction.commit();
      }

   }

}

/*
 * Shows an AlwaysShownOpEditFragment in this screen's fragment container, and turns on the action
 * bar's up arrow when an action bar exists.
 */
package rikka.appops.allops;

import android.os.Bundle;

import rikka.appops.AlwaysShownOpEditFragment;
import rikka.appops.BaseActivity2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import rikka.appops.R;

public class AlwaysShownOpEditActivity extends BaseActivity2 {

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.getSupportActionBar() != null) {
         this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }

      // This is skipped when state is restored, because the fragment manager already brings back
      // the earlier fragment; replacing it here would discard that fragment and its saved state.
      if(savedInstanceState == null) {
         FragmentManager fragmentManager = this.getSupportFragmentManager();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         fragmentTransaction.replace(R.id.fragment_container, new AlwaysShownOpEditFragment());
         fragmentTransaction.commit();
      }

   }
}

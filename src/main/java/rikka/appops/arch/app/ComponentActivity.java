/*
 * A generic host screen that creates a fragment from the class name in its launch intent. It then
 * listens on LocalBroadcastManager for two actions that swap the shown content for purchase
 * fragments. createIntent builds the launch intent, onCreate creates the fragment and registers
 * both receivers, and onDestroy unregisters them. A DialogFragment is shown as a dialog; any other
 * fragment fills the fragment container.
 */
package rikka.appops.arch.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.core.os.BundleKt;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.Pair;
import rikka.appops.AppGlobals;
import rikka.appops.BaseActivity2;
import rikka.appops.DeviceCheck;
import rikka.appops.MyPurchaseFragment;
import rikka.appops.PurchaseFragment;
import rikka.appops.R;

public final class ComponentActivity extends BaseActivity2 {
   /**
    * These extra keys are shared by createIntent and onCreate, which must read and write the same
    * constants.
    */
   private static final String KEY_FRAGMENT_NAME = "F03wlSYa5EfmS9cW";
   private static final String KEY_FRAGMENT_ARGUMENTS = "fDS82TyPg6Oc8RYB";
   /**
    * The receivers are held in fields so onDestroy can unregister the same instances that onCreate
    * registered.
    */
   public BroadcastReceiver fragmentReceiver;
   public BroadcastReceiver dialogReceiver;

   // Builds an intent that hosts the given fragment class in this activity.
   public static final Intent createIntent(Class clazz) {
      // Targets this activity by explicit component and stores a null arguments bundle, so the
      // hosted fragment starts with no arguments.
      return (new Intent()).setComponent(new ComponentName("rikka.appops", ComponentActivity.class.getName())).putExtra(KEY_FRAGMENT_NAME, clazz.getName()).putExtra(KEY_FRAGMENT_ARGUMENTS, (Bundle)null);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String clsName = this.getIntent().getStringExtra(KEY_FRAGMENT_NAME);
      Fragment fragment;
      // The fragment is created only on first start, while the receivers below are registered on
      // every creation.
      if(savedInstanceState == null) {
         Bundle arg = this.getIntent().getBundleExtra(KEY_FRAGMENT_ARGUMENTS);
         if(clsName == null) {
            this.finish();
            return;
         }

         try {
            // The class needs an accessible no-argument constructor; a reflective failure logs the
            // error and closes the activity.
            fragment = (Fragment)Class.forName(clsName).newInstance();
         } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            this.finish();
            return;
         }

         fragment.setArguments(arg);
         if(fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).show(this.getSupportFragmentManager(), "dialog");
         } else {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
         }
      }

      this.fragmentReceiver = new BroadcastReceiver() {
         @Override
         public final void onReceive(Context context, Intent intent) {
            // This acts only when AppGlobals reports enabled and the activity is not finishing; it
            // then replaces whatever is shown with MyPurchaseFragment.
            if(AppGlobals.isEnabled() && !ComponentActivity.this.isFinishing()) {
               FragmentManager fragmentManager = ComponentActivity.this.getSupportFragmentManager();
               FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
               fragmentTransaction.replace(R.id.fragment_container, new MyPurchaseFragment());
               fragmentTransaction.commit();
            }
         }
      };
      LocalBroadcastManager launcher = LocalBroadcastManager.getInstance(this);
      BroadcastReceiver receiver = this.fragmentReceiver;
      String action = DeviceCheck.ACTION;
      // Only broadcasts sent through LocalBroadcastManager in this process with action
      // DeviceCheck.ACTION reach this receiver.
      launcher.registerReceiver(receiver, new IntentFilter(action == null?null:action));
      this.dialogReceiver = new BroadcastReceiver() {
         @Override
         public final void onReceive(Context context, Intent intent) {
            if(!ComponentActivity.this.isFinishing()) {
               FragmentManager fragmentManager = ComponentActivity.this.getSupportFragmentManager();
               FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
               Fragment fragment = new PurchaseFragment();
               // The PurchaseFragment gets a single fixed string pair as its arguments.
               fragment.setArguments(BundleKt.bundleOf(new Pair<>("w20WSOgNUPimhdDH", "ABq2WNXSlvSxGa96")));
               fragmentTransaction.replace(R.id.fragment_container, fragment);
               fragmentTransaction.commit();
            }
         }
      };
      // The action string here is the same literal used as the argument value above.
      LocalBroadcastManager.getInstance(this).registerReceiver(this.dialogReceiver, new IntentFilter("ABq2WNXSlvSxGa96"));
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // The null checks cover an onCreate that returned early, before any receiver was created or
      // registered.
      if(this.fragmentReceiver != null) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(this.fragmentReceiver);
      }

      if(this.dialogReceiver != null) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialogReceiver);
      }

   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      // The up arrow closes this screen instead of going to a parent activity.
      if(item.getItemId() == android.R.id.home) {
         this.finish();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public final void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      Window window = this.getWindow();
      if(window != null) {
         // This is set in onPostCreate, after onCreate and state restoration have run.
         window.setStatusBarColor(Color.TRANSPARENT);
      }

   }

}

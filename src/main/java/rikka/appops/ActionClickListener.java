package rikka.appops;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import rikka.appops.arch.preference.ActionRadioPreference;

// One listener class for several targets; actionId picks the target type and what a click does.
public final class ActionClickListener implements android.view.View.OnClickListener {
   
   /**
    * actionId 1 expects an ActionRadioPreference (its button starts the preference's intent);
    * any other id makes the click do nothing.
    */
   public final int actionId;
   public final Object target;

   public ActionClickListener(int id, Object target) {
      this.actionId = id;
      this.target = target;
   }
   @Override
   public final void onClick(View view) {
      switch(this.actionId) {
         case 1:
         {
            ActionRadioPreference action = (ActionRadioPreference)target;
            final Context context = action.getContext();
            Intent intent = action.getIntent();
            // With no intent the click does nothing.
            if (intent != null) {
               try {
                  context.startActivity(intent);
               } catch (ActivityNotFoundException e) {
                  Toast.makeText(context, R.string.chooser_no_apps, 0x0).show();
               } catch (Throwable e) {
                  Toast.makeText(context, Log.getStackTraceString(e), 0x0).show();
                  ErrorReporter.report(e);
               }
            }
         }
         break;
      }
   }
}

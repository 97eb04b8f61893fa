package rikka.appops;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import rikka.appops.arch.preference.ActionRadioPreference;

// One listener class for several targets; actionId picks the target type and what a click does.
public final class ActionClickListener implements android.view.View.OnClickListener {
   
   /**
    * actionId 1 expects an ActionRadioPreference (its button starts the preference's intent), 3 a
    * backup's template row (its check box button), 4 a clipboard read shown in the clipboard window
    * (its button allows it for a while); any other id makes the click do nothing.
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
                  Toast.makeText(context, R.string.chooser_no_apps, Toast.LENGTH_SHORT).show();
               } catch (Throwable e) {
                  Toast.makeText(context, Log.getStackTraceString(e), Toast.LENGTH_SHORT).show();
                  ErrorReporter.report(e);
               }
            }
         }
         break;
         case 3:
         {
            AppItemViewHolder holder = (AppItemViewHolder)target;
            AppItem app = holder.getBinding();
            // The checkbox state at click time decides whether this key joins or leaves the
            // selection (the templates the restore leaves out).
            if (holder.binding.checkBox.isChecked()) {
               app.model.ids.add(holder.getBindingAdapterPosition());
            } else {
               app.model.ids.remove(holder.getBindingAdapterPosition());
            }

            holder.updateCheckedState();
         }
         break;
         case 4:
         {
            ClipboardMonitor.PendingData pendingData = (ClipboardMonitor.PendingData)target;
            // The view is disabled first so repeated taps cannot apply the mode again.
            view.setEnabled(false);

            try {
               // Allow the pending op, then post message 3 (ignore it again) after the delay.
               try {
                  AppOpsServiceProxy.setMode2(pendingData.op, pendingData.uid, pendingData.packageName, AppOpsManager.MODE_ALLOWED);
               } catch (RemoteException e) {
                  // Wrapping sends this to the outer catch, so the delayed message is not posted.
                  throw new RuntimeException(e.getMessage(), e);
               }
               ClipboardMonitor.createHandler().sendMessageDelayed(Message.obtain(ClipboardMonitor.createHandler(), 3, pendingData), ClipboardMonitor.delayMillis);
            } catch (Throwable e) {
               Toast.makeText(view.getContext(), Log.getStackTraceString(e), Toast.LENGTH_SHORT).show();
               ErrorReporter.report(e);
            }

            // This runs even if setting the mode failed, so message 2 is always cancelled and the
            // overlay removed.
            ClipboardMonitor.createHandler().removeMessages(2);
            ClipboardMonitor.removeOverlay();
         }
         break;
      }
   }
}

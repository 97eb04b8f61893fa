package rikka.appops;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rikka.appops.arch.preference.ActionRadioPreference;

// One listener class for several targets; actionId picks the target type and what a click does.
public final class ActionClickListener implements android.view.View.OnClickListener {
   
   /**
    * actionId values 0 to 5 each expect one target type, and a mismatched pair throws
    * ClassCastException on click. Any other id makes the click do nothing.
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
         case 0:
         {
            PasswordToggleHolder password = (PasswordToggleHolder)target;
            final TextView mEditText = password.editText;
            if (mEditText == null) {
               return;
            }

            // The selection end is read before the mask is swapped so the cursor can be put back
            // afterwards. Negative means no cursor, so nothing is restored.
            int start = mEditText.getSelectionEnd();

            // A password mask means the text is hidden now, so this click reveals it. Otherwise
            // the click masks it.
            boolean show = mEditText.getTransformationMethod() instanceof PasswordTransformationMethod;
           if (show) {
              mEditText.setTransformationMethod(null);
           } else {
              mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
           }

           if (start >= 0) {
              mEditText.setSelection(start);
           }
            password.notifyChanged();
         }
         break;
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
         case 2:
         {
            ItemHolder item = (ItemHolder)target;
            item.getOwner().select(((ItemModel) item.data).adapter.endIndex);
         }
         break;
         case 3:
         {
            AppItemViewHolder holder = (AppItemViewHolder)target;
            AppItem app = (AppItem)holder.item;
            // The checkbox state at click time decides whether this key joins or leaves the
            // selection.
            if (holder.binding.checkBox.isChecked()) {
               app.selection.items.add(holder.getKey());
            } else {
               app.selection.items.remove(holder.getKey());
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
               // Apply the mode for this pending op, then post message 3 for it after the delay.
               try {
                  AppOpsUtils.setMode(pendingData.op, pendingData.uid, pendingData.packageName, AppOpModes.targetMode);
               } catch (RemoteException e) {
                  // Wrapping sends this to the outer catch, so the delayed message is not posted.
                  throw new RuntimeException(e.getMessage(), e);
               }
               ClipboardMonitor.createHandler().sendMessageDelayed(Message.obtain(ClipboardMonitor.createHandler(), 3, pendingData), ClipboardMonitor.delayMillis);
            } catch (Throwable e) {
               Log.getStackTraceString(e);
            }

            // This runs even if setting the mode failed, so message 2 is always cancelled and the
            // overlay removed.
            ClipboardMonitor.createHandler().removeMessages(2);
            ClipboardMonitor.removeOverlay();
         }
         break;
         case 5:
         {
            OpEntryViewHolder2 holder = (OpEntryViewHolder2)target;
            OpGroups.GroupOpEntry entry = (OpGroups.GroupOpEntry)holder.getOwner();
            entry.onEntryDenied((OpStates.StateModel)holder.data);
         }
         break;
      }
   }
}

/*
 * Routes view clicks to one of several actions, chosen by the action code given at construction.
 * The same listener class serves list rows, fragments and presenters. target holds the object the
 * chosen branch acts on, and each branch casts it to the type that branch expects. A code paired
 * with the wrong kind of target fails with a ClassCastException on click.
 */
package rikka.appops;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rikka.appops.app.OpEntryCompat;
import rikka.appops.backup.BackupRestoreFragment;
import rikka.appops.template.TemplateEditorActivity;

public final class ClickHandler3  implements android.view.View.OnClickListener {
  public final Object target;

  /**
   * Selects the branch in onClick: codes 1 to 8 have their own branches, and every other value
   * falls to the default branch.
   */
  public final int action;

  public ClickHandler3(
    int value, Object callback) {
    action = value;
    target = callback;
  }

    @Override
    public void onClick(View view) {
      Editable text = null;
      switch (action) {
        case 1:
          AppItemHolder act = (AppItemHolder) target;
          int id = ((AppEntry) act.data).userId;
          OpEntry entry = UserNameFormatter.forUser(id);
          boolean bool;
          // The launcher step below runs only when bool is false. That is the case when no entry
          // is found for the row's user, that user is the current one, or the entry is marked
          // default.
          if (entry == null || UserNameFormatter.currentUserId() == id || entry.isDefault) {
            bool = false;
          } else {
            bool = true;
          }

          if (!bool) {
            Context context = view.getContext();
            Object interceptor1 = context.getSystemService(LauncherApps.class);
            // Rows without package info are skipped. Otherwise the LauncherApps service, when
            // present, is handed to the handler together with this row.
            if (((AppEntry) act.data).packageInfo != null) {
              OptionalView viewInterceptor = OptionalView.ofNullable(interceptor1);
              PrefActionHandler feature =  new  PrefActionHandler(1, act);
              Object present = viewInterceptor.value;
              if (present != null) {
                feature.accept(present);
              }
            }
          }
          break;
        case 2:
          BackupRestoreFragment fragment = (BackupRestoreFragment) target;
          SimpleDateFormat pattern = BackupRestoreFragment.dateFormat;
          fragment.setControlsState(false, false);
          // Controls are disabled before the picker opens. The picker offers openable documents
          // with any MIME type under application, and its result returns under request code 10002.
          Intent type = new Intent("android.intent.action.OPEN_DOCUMENT");
          type.addCategory("android.intent.category.OPENABLE");
          type.setType("application/*");
          fragment.launchFilePicker(type, 10002);
          break;
        case 3:
          PackageOpsItemHolder item = (PackageOpsItemHolder) target;
          item.getData().onAction(
              ((PackageOpsHolder) item.data)
                  .userId,
              ((PackageOpsHolder) item.data).packageName);
          break;
        case 4:
          AppListViewHolder holder = (AppListViewHolder) target;
          holder.getListener().onAppClick(holder.data);
          break;
        case 5:
          BaseViewHolder2 selectable = (BaseViewHolder2) target;
          ((OpsPresenter) selectable.binding).selectionTracker.toggleSelection((OpEntryCompat) selectable.data, selectable);
          break;
        case 6:
          ApplyTemplateDialog.TemplateAdapter.TemplateHolder holder1 = (ApplyTemplateDialog.TemplateAdapter.TemplateHolder) target;
          ApplyTemplateDialog activity = holder1.adapter.dialog;
          Template item2 = holder1.data;
          // The editor gets the row's current adapter position and its template, and its result
          // comes back under request code 15.
          activity.startActivityForResult(
              TemplateEditorActivity.newIntent(holder1.getBindingAdapterPosition(), item2), 15);
          break;
        case 7:
          BaseViewHolder2 holder2 = (BaseViewHolder2) target;
          Object[] obj = (Object[])holder2.data;
          // The row data is an array whose third slot holds an optional click listener; when that
          // slot is null, nothing runs.
          OptionalView value1 = OptionalView.ofNullable((View.OnClickListener) obj[2]);
          PrefActionHandler value2= new PrefActionHandler(4, view);
          Object present2 = value1.value;
          if (present2 != null) {
            value2.accept(present2);
          }
          break;
        case 8:
          MyPurchasePresenter preferenceFragment = (MyPurchasePresenter) target;
          LocalBroadcastManager data2 = LocalBroadcastManager.getInstance(preferenceFragment.fragment.requireContext());
          data2.sendBroadcast(new Intent("ABq2WNXSlvSxGa96"));
          break;
        default:
          PurchaseFlowPresenter value4 = (PurchaseFlowPresenter) target;
          Activity activity2 = value4.host.getActivity();
          // A null activity means the host is not attached, so no dialog is shown.
          if (activity2 != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity2);
            // Localized string 3 is used as a format pattern with the single argument download,
            // formatted under Locale.ENGLISH rather than the device locale.
            Spanned value7 = Host.fromHtml(String.format(Locale.ENGLISH, value4.getConfig().getLocalization(3),
                new Object[]{"download"}), 0, null, 7);
            builder.setMessage(value7);
            // The OK button only dismisses the dialog. After show, the message view gets
            // LinkMovementMethod so links in the HTML message respond to taps.
            builder.setNeutralButton(android.R.string.ok, null);
            ((TextView) builder.show().findViewById(
                android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
          }
        }
      }
  }

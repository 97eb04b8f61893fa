package rikka.appops;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rikka.appops.backup.BackupRestoreFragment;
import rikka.appops.template.TemplateEditorActivity;

/**
 * A single listener serves several click targets. The action value picks the branch, and target
 * must have the matching type, or the cast throws ClassCastException.
 */
public final class ClickHandler3  implements android.view.View.OnClickListener {
  public final Object target;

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
        case 0:
          ClearTextEndIconDelegate clickHandler = (ClearTextEndIconDelegate) target;
          EditText secondary = clickHandler.editText;
          // The field is cleared only when it exists, and the icon state is refreshed after the
          // text is emptied.
          if (secondary != null) {
            text = secondary.getText();
            if (text != null) {
              text.clear();
            }

            clickHandler.refreshIconState();
          }
          break;
        case 1:
          AppItemHolder act = (AppItemHolder) target;
          OpLevel flag = AppItemHolder.defaultLevel;
          int id = ((AppEntry) act.data).userId;
          OpEntry entry = CurrentUser.getOpEntry(id);
          boolean bool;
          // The launcher action runs only when there is no entry for this user, the user is the
          // current one, or the entry is default.
          if (entry == null || CurrentUser.getId() == id || entry.isDefault) {
            bool = false;
          } else {
            bool = true;
          }

          if (!bool) {
            Context context = view.getContext();
            Object interceptor1 = context.getSystemService(LauncherApps.class);
            // Needs packageInfo. When the LauncherApps service is missing, OptionalView stays
            // empty and nothing happens.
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
          Intent type = new Intent("android.intent.action.OPEN_DOCUMENT");
          type.addCategory("android.intent.category.OPENABLE");
          type.setType("application/*");
          fragment.launchFilePicker(type, 10002);
          break;
        case 3:
          PackageOpsItemHolder item = (PackageOpsItemHolder) target;
          ItemLabel data = PackageOpsItemHolder.label;
          item.getData().onAction(
              ((PackageOpsHolder) item.data)
                  .userId,
              ((PackageOpsHolder) item.data).packageName);
          break;
        case 4:
          AppListHolder holder = (AppListHolder) target;
          OpLevel flag1 = AppListHolder.level;
          ((AppListAdapter.AppListCallback)holder.getData()).onAppSelected((AppEntry) holder.data);
          break;
        case 5:
          SelectableAppHolder selectable = (SelectableAppHolder) target;
          SelectableAppHolder.Creator creator = SelectableAppHolder.DEFAULT;
          ((SelectionManager)((AppListAdapter2)selectable.binding).tracker).toggleSelection(selectable.data, selectable);
          break;
        case 6:
          ApplyTemplateDialog.TemplateAdapter.TemplateHolder holder1 = (ApplyTemplateDialog.TemplateAdapter.TemplateHolder) target;
          ApplyTemplateDialog activity = holder1.adapter.dialog;
          Template item2 = holder1.data;
          activity.startActivityForResult(
              TemplateEditorActivity.newIntent(holder1.getBindingAdapterPosition(), item2), 15);
          break;
        case 7:
          OptionItemHolder holder2 = (OptionItemHolder) target;
          ItemLabel label = OptionItemHolder.label;
          Object[] obj = (Object[])holder2.data;
          // The third element of the row data is an optional click listener. When present, it goes
          // to PrefActionHandler along with the clicked view.
          OptionalView value1 = OptionalView.ofNullable((View.OnClickListener) obj[2]);
          PrefActionHandler value2= new PrefActionHandler(4, view);
          Object present2 = value1.value;
          if (present2 != null) {
            value2.accept(present2);
          }
          break;
        case 8:
          PreferenceEntry preferenceFragment = (PreferenceEntry) target;
          LocalBroadcastManager data2 = LocalBroadcastManager.getInstance(preferenceFragment.host.j());
          data2.sendBroadcast(new Intent("ABq2WNXSlvSxGa96"));
          break;
        default:
          PurchaseFlowPresenter value4 = (PurchaseFlowPresenter) target;
          HostActivity activity2 = value4.host.getActivity();
          // No dialog is built when the host has no activity.
          if (activity2 != null) {
            MaterialAlertDialogBuilderCompat builder = new MaterialAlertDialogBuilderCompat(activity2);
            // Locale.ENGLISH keeps the formatting independent of the device locale. The fourth
            // string takes the name of the download file.
            Spanned value7 = Host.fromHtml(String.format(Locale.ENGLISH, value4.getStrings().get(3),
                new Object[]{DialogHelper.buildDownload(
                    activity2,
                    "download").result.getName()}), 0, null, 7);
            builder.params.message = value7;
            builder.setNeutralButtonRes(android.R.string.ok, null);
            ((TextView) builder.create().findViewById(
                android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
          }
        }
      }
  }

/*
 * One click listener whose int type picks one of several actions. Each action casts target to the
 * class it needs, so a type must be paired with a matching target or the cast throws
 * ClassCastException. The actions open app info or detail screens, pick a backup file or send the
 * user to the purchase screen, forward clicks to list listeners and dialogs, check every op row,
 * broadcast a chosen template, and submit an unlock code to the payment service. Any type outside
 * 0 to 8 falls to the default confirm action.
 */
package rikka.appops;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.os.Parcelable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Iterator;

import rikka.appops.appdetail.AppDetailActivity;
import rikka.appops.arch.app.ComponentActivity;
import rikka.appops.arch.preference.NotePreference;
import rikka.appops.backup.BackupRestoreFragment;
import rikka.internal.billingclient.api.PaymentService;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ClickDispatcher(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                BaseViewHolder2 appViewHolder = (BaseViewHolder2) this.target;
                Context context = view.getContext();
                LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
                UserHandle userHandle = ((AppEntry) appViewHolder.data).userHandle;
                // Apps of another user are opened through LauncherApps
                if (userHandle != null && !ViewUtils.areEqual(userHandle, android.os.Process.myUserHandle())) {
                    // When LauncherApps is unavailable the click does nothing. A failure from
                    // startAppDetailsActivity is printed and swallowed, so this path cannot crash
                    // the click.
                    if (launcherApps != null) {
                        AppEntry appEntry = (AppEntry) appViewHolder.data;
                        try {
                            // Only the package name is filled in; the class part of the component
                            // is an empty string.
                            launcherApps.startAppDetailsActivity(new ComponentName(appEntry.packageName, ""), appEntry.userHandle, null, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                } else {
                    Intent intent = new Intent("android.intent.action.SHOW_APP_INFO").putExtra("android.intent.extra.PACKAGE_NAME", ((AppEntry) appViewHolder.data).packageName);
                    Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + ((AppEntry) appViewHolder.data).packageName));
                    // For the current user, a chooser lists apps that handle SHOW_APP_INFO. This
                    // app's own AppDetailActivity is excluded so it does not offer itself, and the
                    // system application-details settings screen is added as an extra choice.
                    Intent intent3 = Intent.createChooser(intent, context.getString(R.string.menu_show_app_info_in));
                    intent3.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", new ComponentName[]{ComponentName.createRelative(context, AppDetailActivity.class.getName())});
                    intent3.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{intent2});
                    context.startActivity(intent3);
                    return;
                }
            case 1:
                ((NotePreference) this.target).onNoteClick(view);
                return;
            case 2:
                BackupRestoreFragment backupRestoreFragment = (BackupRestoreFragment) this.target;
                if (AppGlobals.isEnabled()) {
                    backupRestoreFragment.setControlsState(false, false);
                    Intent intent4 = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent4.addCategory("android.intent.category.OPENABLE");
                    intent4.setType("application/*");
                    backupRestoreFragment.launchFilePicker(intent4, 10003);
                    return;
                }
                view.getContext().startActivity(ComponentActivity.createIntent(PurchaseFragment.class));
                return;
            case 3:
                AppListViewHolder appListViewHolder = (AppListViewHolder) this.target;
                appListViewHolder.getListener().onAppClick((AppEntry) appListViewHolder.data);
                return;
            case 4:
                BaseViewHolder2 appInfoHolder = (BaseViewHolder2) this.target;
                Intent intent5 = new Intent(appInfoHolder.itemView.getContext(), AppDetailActivity.class);
                // The whole entry is passed as a Parcelable extra, so data must implement
                // Parcelable or the cast fails.
                intent5.putExtra("rikka.appops.intent.extra.APP_INFO", (Parcelable) appInfoHolder.data);
                appInfoHolder.itemView.getContext().startActivity(intent5);
                return;
            case 5:
                OpListState opListState = (OpListState) this.target;
                Iterator<OpItemState> it = opListState.items.iterator();
                while (it.hasNext()) {
                    // Every item is marked checked, then every row is told to rebind with
                    // CHECK_PAYLOAD for a partial refresh rather than a full rebind.
                    it.next().checked = true;
                }
                opListState.notifyItemRangeChanged(0, opListState.getItemCount(), OpListState.CHECK_PAYLOAD);
                return;
            case 6:
                ((MenuViewHolder) this.target).dialog.show();
                return;
            case 7:
                ApplyTemplateDialog.TemplateAdapter.TemplateHolder templateHolder = (ApplyTemplateDialog.TemplateAdapter.TemplateHolder) this.target;
                ApplyTemplateDialog applyTemplateDialog = templateHolder.adapter.dialog;
                // The local broadcast carries the chosen template and the dialog's unique tag, so
                // a receiver can tell which dialog instance made the choice. The dialog closes
                // right after sending.
                LocalBroadcastManager.getInstance(applyTemplateDialog.requireContext())
                        .sendBroadcast(new Intent("rikka.appops.action.APPLY_TEMPLATE_DIALOG_SELECTED")
                                .putExtra("rikka.appops.extra.DATA", templateHolder.data)
                                .putExtra("rikka.appops.extra.UNIQUE_TAG", applyTemplateDialog.uniqueTag));
                applyTemplateDialog.dismiss();
                return;
            case 8:
                UnlockDialog unlockDialog = (UnlockDialog) this.target;
                String userId = AppGlobals.analytics.getUserId();
                String code = ViewUtils.trimText(unlockDialog.input.getText());
                // If the text returned by ViewUtils.trimText is empty, the click does nothing.
                if (!TextUtils.isEmpty(code)) {
                    unlockDialog.setLoading(true);
                    // The renewal path runs only when the dialog is in renewal mode and a user id
                    // exists. For example, renewal set but an empty id from analytics falls back
                    // to registering a new order with just the code.
                    boolean renew = unlockDialog.renewal && !TextUtils.isEmpty(userId);
                    // One callback serves both requests and is told which path was taken, plus the
                    // user id and the code. Loading is shown and the keyboard hidden before the
                    // request is queued.
                    OrderCallback orderCallback = new OrderCallback(unlockDialog, renew, userId, code);
                    if (renew) {
                        PaymentService paymentService = AppGlobals.paymentService;
                        String packageName = AppGlobals.application.getPackageName();
                        unlockDialog.hideKeyboard();
                        paymentService.renewAlipayOrder(packageName, "unlock", userId, code).enqueue(orderCallback);
                        return;
                    }
                    PaymentService paymentService2 = AppGlobals.paymentService;
                    String packageName2 = AppGlobals.application.getPackageName();
                    unlockDialog.hideKeyboard();
                    paymentService2.registerAlipayOrder(packageName2, "unlock", code).enqueue(orderCallback);
                    return;
                }
                return;
            default:
                ConfirmHandler confirmHandler = (ConfirmHandler) this.target;
                DialogInterface dialogInterface = confirmHandler.dialog;
                // -1 is DialogInterface.BUTTON_POSITIVE, so this acts like pressing the positive
                // button of the handler's dialog.
                confirmHandler.onClick(dialogInterface, -1);
                return;
        }
    }
}

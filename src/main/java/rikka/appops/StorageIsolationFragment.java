/*
 * Shows an edit dialog for one app op of one app, together with the status of the storage
 * isolation app for that app. onViewCreated binds the views and builds one checkable row per mode
 * the service allows. It then calls refreshStatus, which sets the message, the button and whether
 * the mode rows are visible. Visibility depends on whether the configuration permission is granted
 * and what RedirectManager reports. onClick follows the same permission check to open the
 * isolation app, request the permission or show an install page. The permission result and
 * onResume both call refreshStatus again, so the dialog reflects changes made outside it.
 */
package rikka.appops;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import java.util.List;
import java.util.Locale;

import moe.shizuku.redirectstorage.RedirectPackageInfo;

/**
 * Implements OnClickListener for the single action button, bound in onViewCreated.
 */
public final class StorageIsolationFragment extends AppOpsEditDialog implements View.OnClickListener {
    public static final int NONE;
    /**
     * Set in onViewCreated. refreshStatus and the other callbacks read it afterwards, so they
     * require onViewCreated to have run first.
     */
    public EditDialogBinding views;

    static {
        NONE = 0;
    }

    @Override
    public final void onViewCreated(View view) {
        this.views = EditDialogBinding.bind(view);

        EditDialogBinding views = this.views;
        views.button.setOnClickListener(this);

        int op = this.getOpEntry().getOp();
        // The op's internal name is shown in an English locale regardless of the device language.
        views.opText.setTextLocale(Locale.ENGLISH);
        views.opText.setText(AppOpsUtils.opToName(op));
        views.title.setText(OpIconMap.getOpName(op));

        // Mode rows are built only when the op is its own switch op. For an op controlled through
        // another op, the container is hidden.
        if (AppOpsUtils.opToSwitch(op) == op) {
            LayoutInflater inflater = LayoutInflater.from(views.modeContainer.getContext());
            int currentMode = this.getOpEntry().getMode();
            String[] permissions = this.getAppInfo().permissions;
            // A null permissions array is passed on as an empty array.
            if (permissions == null) {
                permissions = new String[0];
            }

            // The service returns the modes allowed for this op, given the current mode, the
            // target SDK and the declared permissions.
            List<Integer> allowedModes = ViewUtils.appOpsService.getAllowedModes(op, currentMode, this.getAppInfo().targetSdkVersion, permissions);

            String[] modeNames = AppOpsUtils.MODE_NAMES;
            int index = 0;

            // Rows follow the order of MODE_NAMES, filtered to allowed modes. A mode the service
            // allows but that has no name there gets no row.
            for (int count = modeNames.length; index < count; ++index) {
                String modeName = modeNames[index];
                int mode = AppOpsUtils.nameToMode(modeName);
                if (allowedModes.contains(mode)) {

                    CheckItemHolder checkItem = CheckItemHolder.inflate(inflater, views.modeContainer);
                    //设置文字
                    CheckedTextView checkedView = (CheckedTextView) checkItem.root;
                    CharSequence text;
                    // Only the ignored mode gets a second, smaller line of text, worded
                    // differently for runtime-permission ops and for others.
                    if (mode == AppOpsUtils.MODE_IGNORED) {
                        String description = checkedView.getContext().getString(AppOpsUtils.isRuntimePermission(op) ? R.string.op_mode_ignore_description_runtime : R.string.op_mode_ignore_description_others);
                        String html = OpIconMap.getModeLabel(mode, checkedView.getContext()) + "<size value=\"4sp\"><br><br></size><size value=\"13sp\"><font face=\"sans-serif\">" + description + "</font></size>";
                        text = Host.fromHtml(html, 0, DisplayUtils.getImageGetter(checkedView.getContext()), 3);
                    } else {
                        text = OpIconMap.getModeLabel(mode, checkedView.getContext());
                    }

                    checkedView.setText(text);
                    // Each row's click goes to ModeClickListener with its row, this dialog, its
                    // mode and code 0.
                    checkedView.setOnClickListener(new ModeClickListener(checkItem, this, mode, 0));
                    // The row matching the current mode starts checked and in a medium typeface.
                    // Every other row stays unchecked in the default face.
                    if (this.getOpEntry().getMode() == mode) {
                        checkedView.setChecked(true);
                        checkedView.setTypeface(TypefaceHolder.sansSerifMedium);

                    }
                }
            }
        } else {
            views.modeContainer.setVisibility(View.GONE);
        }

        // This must run last. refreshStatus sets modeContainer visibility again and shows it
        // whenever the isolation app is not running, except for ops hidden above.
        this.refreshStatus(view);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.app_ops_edit_dialog_storage_isolation;
    }

    /**
     * Picks one of five states. With the permission granted, the states are: info found for this
     * app (running), manager present but no info (empty message), or no manager (not-running
     * text). Without the permission, the isolation app is either supported (authorize) or not
     * (learn more). Every branch shows the button container.
     */
    public final void refreshStatus(View view) {

        Context context = view.getContext();
        String message;

        boolean isRunning;
        if (context.checkSelfPermission("moe.shizuku.redirectstorage.permission.GET_CONFIGURATION") == PackageManager.PERMISSION_GRANTED) {
            boolean baseRunning = false;
            RedirectManager redirectManager1 = RedirectManager.get();
            RedirectPackageInfo info = null;
            if (redirectManager1 != null) {
                String packageName = this.getAppInfo().packageName;
                int userId = this.getAppInfo().userId;
                try {
                    // On RemoteException the error is reported and info stays null, so the result
                    // is the same as a manager with no entry for this app.
                    info = redirectManager1.getRedirectInfo(userId, packageName);
                } catch (RemoteException e) {
                    ErrorReporter.report(e);
                }
            }

            // Only this branch marks the app as running, which later hides the mode rows.
            if (info != null) {
                message = context.getString(R.string.storage_isolation_enabled, context.getString(R.string.app_name_storage_isolation));
                this.views.button.setText(context.getString(R.string.working_mode_button_open, context.getString(R.string.app_name_storage_isolation)));
                this.views.buttonContainer.setVisibility(View.VISIBLE);
                baseRunning = true;
            } else if (redirectManager1 != null) {
                // An empty message hides the message view further down.
                message = "";
                this.views.button.setText(context.getString(R.string.working_mode_button_open, context.getString(R.string.app_name_storage_isolation)));
                this.views.buttonContainer.setVisibility(View.VISIBLE);
            } else {
                // The two texts are joined with an HTML line break, since the message is parsed as
                // HTML below.
                message = context.getString(R.string.storage_isolation_not_running, context.getString(R.string.app_name_storage_isolation)) + "<br><br>" + context.getString(R.string.storage_isolation_requires_enhance_mode, context.getString(R.string.app_name_storage_isolation));
                this.views.button.setText(context.getString(R.string.working_mode_button_open, context.getString(R.string.app_name_storage_isolation)));
                this.views.buttonContainer.setVisibility(View.VISIBLE);
            }

            isRunning = baseRunning;
        } else {
            boolean shouldShowRequestPermission = RedirectManager.isRedirectSupported(context.getPackageManager());
            if (shouldShowRequestPermission) {
                message = context.getString(R.string.storage_isolation_authorization, context.getString(R.string.app_name_storage_isolation));
                this.views.button.setText(R.string.button_authorize);
                this.views.buttonContainer.setVisibility(View.VISIBLE);
            } else {
                message = context.getString(R.string.storage_isolation_install, context.getString(R.string.app_name_storage_isolation));
                this.views.button.setText(R.string.button_learn_more);
                this.views.buttonContainer.setVisibility(View.VISIBLE);
            }

            // Without the permission the app is never treated as running, so the mode rows stay
            // visible for ops that are their own switch op.
            isRunning = false;
        }

        boolean showHtml = message.length() > 0;
        if (showHtml) {
            this.views.message.setText(Host.fromHtml(message, 512, null, 6));
            this.views.message.setVisibility(View.VISIBLE);
        } else {
            this.views.message.setVisibility(View.GONE);
        }

        int op = this.getOpEntry().getOp();
        // Hidden when isolation is active for this app or the op is controlled by another op. E.g.
        // granted permission with info found gives GONE, and a denied permission for a switch op
        // gives VISIBLE.
        this.views.modeContainer.setVisibility(isRunning || AppOpsUtils.opToSwitch(op) != op ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {
        // Uses the same permission check as refreshStatus, so the button's action matches the text
        // it was given there.
        boolean hasConfig = v.getContext().checkSelfPermission("moe.shizuku.redirectstorage.permission.GET_CONFIGURATION") == PackageManager.PERMISSION_GRANTED;
        Intent launchIntent;
        if (hasConfig) {
            // Opens the isolation app's page for this app's package. A failure to start it is
            // printed and reported instead of crashing.
            launchIntent = new Intent("android.intent.action.SHOW_APP_INFO").setPackage("moe.shizuku.redirectstorage").putExtra("android.intent.extra.PACKAGE_NAME", this.getAppInfo().packageName);
            try {
                v.getContext().startActivity(launchIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        } else {
            boolean shouldShowRequestPermission = RedirectManager.isRedirectSupported(v.getContext().getPackageManager());
            String packageName;
            if (shouldShowRequestPermission) {
                packageName = "moe.shizuku.redirectstorage.permission.GET_CONFIGURATION";
                // Request code 23234 must match the check in onRequestPermissionsResult for the
                // dialog to refresh afterwards.
                this.requestPermissions(new String[]{packageName}, 23234);
            } else {
                boolean playAvailable = DeviceCheck.canUsePlayStore(v.getContext());
                // The Play Store listing is used when the device can use the Play Store. Otherwise
                // an outside download page is used.
                String url = playAvailable ? "https://play.google.com/store/apps/details?id=moe.shizuku.redirectstorage" : "https://apps.example/storage_redirect";
                Uri uri = Uri.parse(url);
                launchIntent = new Intent("android.intent.action.VIEW", uri);
                // Opens through a chooser, and the no-apps string is shown when nothing can handle
                // the link.
                ArrayUtils.startChooser(v.getContext(), launchIntent, v.getContext().getString(R.string.chooser_no_apps));
            }
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 23234 refresh the status, and only while the dialog has a window.
        if (requestCode == 23234 && getDialog() != null && getDialog().getWindow() != null) {
            // The decor view is enough here, since refreshStatus reads only its context and uses
            // the bound views.
            this.refreshStatus(getDialog().getWindow().getDecorView());
        }

    }

    @Override
    public final void onResume() {
        // Refreshes when the dialog comes back (after the permission request or the Storage
        // Isolation app); the refresh is skipped when the dialog has no window.
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            this.refreshStatus(getDialog().getWindow().getDecorView());
        }

    }
}

/*
 * Edit dialog for a set of app-op entries that also reports the state of an external
 * storage-redirect app. onViewCreated binds the layout and reduces the entries' modes to one
 * shared mode. When any entry's op is its own switch op, it builds one checkable row per allowed
 * mode, then calls updateStatus. updateStatus sets the status text and button label from three
 * checks: whether the configuration permission is held, whether a redirect manager is reachable,
 * and whether that manager returns info for this package. It also hides the mode rows while
 * redirection is on. onClick follows the same branches to open the app, request the permission or
 * open a store page. Both the permission result and onResume refresh the status.
 */
package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import moe.shizuku.redirectstorage.RedirectPackageInfo;

import rikka.appops.app.OpEntryCompat;

public final class StorageIsolationEditDialog extends EditOpDialogFragment implements View.OnClickListener {

    /**
     * Index of the entry whose op supplies the op name and picks the ignore description.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Set in onViewCreated and read by updateStatus, so the status must not be refreshed before
     * the view exists.
     */
    public EditDialogBinding binding;

    /**
     * Records whether mode rows were built, so later updateStatus calls know whether the container
     * may be shown.
     */
    private boolean hasModeOptions;

    @Override
    public final int getLayoutRes() {
        return R.layout.app_ops_edit_dialog_storage_isolation;
    }

    @Override
    public final void onViewCreated(View view) {
        binding = EditDialogBinding.bind(view);
        binding.button.setOnClickListener(this);

        // A single-op dialog shows the op's name; a group dialog hides it.
        boolean isMode = !isGroup;
        // Reads index 0 before any length check, so at least one entry is required.
        int op = getOpEntries()[DEFAULT_INDEX].getOp();
        String name = label;

        // The mode shared by all entries, or -1 when they differ
        OpEntryCompat[] entries = getOpEntries();
        List<Integer> modes = new ArrayList<>(entries.length);
        for (OpEntryCompat entry : entries) {
            modes.add(entry.getMode());
        }
        // Pairwise fold: [1, 1, 1] gives 1, while [1, 0, 0] becomes -1 at the second element and
        // stays -1 at the third. An empty array also leaves -1, so no row is pre-checked.
        int mode = -1;
        if (!modes.isEmpty()) {
            Iterator<Integer> iterator = modes.iterator();
            int reduced = iterator.next();
            while (iterator.hasNext()) {
                int next = iterator.next();
                reduced = reduced == next ? next : -1;
            }
            mode = reduced;
        }

        boolean containsKnownOps = false;
        for (OpEntryCompat entry : getOpEntries()) {
            // An entry counts when its op is its own switch op, and the scan stops at the first
            // such entry.
            if (AppOpsUtils.opToSwitch(entry.getOp()) == entry.getOp()) {
                containsKnownOps = true;
                break;
            }
        }

        OpEntryCompat[] pairEntries = getOpEntries();
        // Each entry becomes an (op, mode) pair, which getAllowedModes takes together with the
        // target SDK and the package's permissions.
        List<Pair2<Integer, Integer>> opPairs = new ArrayList<>(pairEntries.length);
        for (OpEntryCompat entry : pairEntries) {
            opPairs.add(new Pair2<>(entry.getOp(), entry.getMode()));
        }
        int targetSdkVersion = getAppInfoArgs().targetSdkVersion;
        String[] permissions = getAppInfoArgs().permissions;
        // A null permissions array becomes an empty one, so getAllowedModes never sees null.
        List<Integer> allowedModes = ViewUtils.getAllowedModes(
                opPairs,
                targetSdkVersion,
                permissions == null ? new String[0] : permissions);

        binding.title.setText(name);

        if (isMode) {
            // The op name is shown in the English locale whatever the device language is.
            binding.opText.setTextLocale(Locale.ENGLISH);
            binding.opText.setText(AppOpsUtils.opToName(op));
        } else {
            binding.opText.setVisibility(View.GONE);
        }

        if (containsKnownOps) {
            LayoutInflater inflater = LayoutInflater.from(binding.modeContainer.getContext());
            // Options follow the order of MODE_NAMES, and only modes returned by getAllowedModes get a row.
            for (String opStr : AppOpsUtils.MODE_NAMES) {
                int opCode = AppOpsUtils.nameToMode(opStr);
                if (!allowedModes.contains(opCode)) continue;

                CheckItemHolder holder = CheckItemHolder.inflate(inflater, binding.modeContainer);
                CheckedTextView checkedTextView = (CheckedTextView) holder.root;
                // Only the ignored mode gets a two-part label: the mode name, a 4sp spacer, then a
                // 13sp sans-serif description that differs for runtime-permission ops and other
                // ops.
                if (opCode == AppOpsUtils.MODE_IGNORED) {
                    CharSequence description = checkedTextView.getContext().getString(
                            AppOpsUtils.isRuntimePermission(op)
                                    ? R.string.op_mode_ignore_description_runtime
                                    : R.string.op_mode_ignore_description_others);
                    description = Host.fromHtml(OpIconMap.getModeLabel(opCode, checkedTextView.getContext())
                            + "<size value=\"4sp\"><br><br></size>"
                            + "<size value=\"13sp\"><font face=\"sans-serif\">" + description + "</font></size>", 0, DisplayUtils.getImageGetter(checkedTextView.getContext()), 3);
                    checkedTextView.setText(description);
                } else {
                    checkedTextView.setText(OpIconMap.getModeLabel(opCode, checkedTextView.getContext()));
                }

                // Each row's listener receives its holder, this dialog and the mode that the row
                // stands for.
                checkedTextView.setOnClickListener(new ModeClickListener(holder, this, opCode, 1));

                // Only the row that matches the shared mode is checked and set in medium weight;
                // with mixed modes (-1), no row is.
                if (mode == opCode) {
                    checkedTextView.setChecked(true);
                    checkedTextView.setTypeface(TypefaceHolder.sansSerifMedium);
                }
            }
        } else binding.modeContainer.setVisibility(View.GONE);
        // Remembered so that updateStatus does not show the container when no rows were built.
        hasModeOptions = containsKnownOps;

        // Fills in the status message and button as soon as the views exist.
        updateStatus(view);
    }

    public final void updateStatus(View view) {
        Context context = view.getContext();
        // An empty string means no message, and the check at the end hides the message view in
        // that case.
        String statusText = "";
        boolean enabled = false;

        // With the configuration permission the redirect manager is queried; without it,
        // isRedirectSupported alone decides between asking for authorization and suggesting an
        // install.
        if (context.checkSelfPermission("moe.shizuku.redirectstorage.permission.GET_CONFIGURATION") == PackageManager.PERMISSION_GRANTED) {
            // manager may be null, which leads to the not-running text.
            RedirectManager manager = RedirectManager.get();
            RedirectPackageInfo rpi = null;
            if (manager != null) {
                try {
                    rpi = manager.getRedirectInfo(getAppInfoArgs().userId, getAppInfoArgs().packageName);
                } catch (RemoteException e) {
                    // A remote failure is reported and leaves rpi null, so the dialog falls
                    // through to the manager-only branch.
                    ErrorReporter.report(e);
                }
            }
            // Three outcomes: info found sets enabled with the enabled text; a manager without
            // info shows only the open button and no message; no manager gives the not-running
            // text.
            if (rpi != null) {
                enabled = true;
                statusText = context.getString(R.string.storage_isolation_enabled, context.getString(R.string.app_name_storage_isolation));
                binding.button.setText(context.getString(R.string.working_mode_button_open, context.getString(R.string.app_name_storage_isolation)));
                binding.buttonContainer.setVisibility(View.VISIBLE);
            } else if (manager != null) {
                binding.button.setText(context.getString(R.string.working_mode_button_open, context.getString(R.string.app_name_storage_isolation)));
                binding.buttonContainer.setVisibility(View.VISIBLE);
            } else {
                statusText = context.getString(R.string.storage_isolation_not_running, context.getString(R.string.app_name_storage_isolation));
                binding.button.setText(context.getString(R.string.working_mode_button_open, context.getString(R.string.app_name_storage_isolation)));
                binding.buttonContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (RedirectManager.isRedirectSupported(context.getPackageManager())) {
                statusText = context.getString(R.string.storage_isolation_authorization, context.getString(R.string.app_name_storage_isolation));
                binding.button.setText(R.string.button_authorize);
                binding.buttonContainer.setVisibility(View.VISIBLE);
            } else {
                statusText = context.getString(R.string.storage_isolation_install, context.getString(R.string.app_name_storage_isolation));
                binding.button.setText(R.string.button_learn_more);
                binding.buttonContainer.setVisibility(View.VISIBLE);
            }
        }

        if (statusText.length() > 0) {
            // The status string goes through Host.fromHtml, so markup in the string resources is
            // rendered.
            binding.message.setText(Host.fromHtml(statusText, 512, null, 6));
            binding.message.setVisibility(View.VISIBLE);
        } else {
            binding.message.setVisibility(View.GONE);
        }

        // Options are shown when any op resolves to itself, unless isolation is on for this package.
        binding.modeContainer.setVisibility(enabled || !hasModeOptions ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        // Uses the same permission test as updateStatus, so the button does what its label
        // promised.
        if (context.checkSelfPermission("moe.shizuku.redirectstorage.permission.GET_CONFIGURATION") == PackageManager.PERMISSION_GRANTED) {
            // Asks the redirect app to show its detail page for this dialog's package; any failure
            // to start it is printed and reported instead of crashing.
            Intent intent = new Intent("android.intent.action.SHOW_APP_INFO")
                    .setPackage("moe.shizuku.redirectstorage")
                    .putExtra(Intent.EXTRA_PACKAGE_NAME, getAppInfoArgs().packageName);
            try {
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        } else {
            if (RedirectManager.isRedirectSupported(context.getPackageManager())) {
                // Request code 23234 ties the answer to onRequestPermissionsResult, which ignores
                // every other code.
                requestPermissions(new String[]{"moe.shizuku.redirectstorage.permission.GET_CONFIGURATION"}, 23234);
            } else {
                String url;
                // Chooses the store page when the device can use the store, otherwise a web page,
                // and passes a no-apps message to the chooser helper.
                if (DeviceCheck.canUsePlayStore(context)) {
                    url = "https://play.google.com/store/apps/details?id=moe.shizuku.redirectstorage";
                } else {
                    url = "https://appvendor.example/storage_redirect";
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ArrayUtils.startChooser(context, intent, context.getString(R.string.chooser_no_apps));
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 23234) {
            return;
        }

        // The dialog and its window can each be null when the fragment is not showing, so both are
        // checked before refreshing from the decor view.
        if (getDialog() != null && getDialog().getWindow() != null) {
            updateStatus(getDialog().getWindow().getDecorView());
        }
    }

    @Override
    public final void onResume() {
        // Refreshes when the dialog comes back (after the permission request or the Storage
        // Isolation app), as the app-detail twin does.
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            updateStatus(getDialog().getWindow().getDecorView());
        }
    }
}

/*
 * Dialog that shows one app op for one app and lets the user pick its mode. onCreate reads the app
 * entry and op entry from the fragment arguments into mAppInfo and mOpEntry, and every later step
 * reads them through getAppInfo and getOpEntry, so onCreate must run before onViewCreated.
 * onViewCreated fills in the op's names, an explanatory paragraph, a description or link text, and
 * one checkable row for each mode the connected AppOpsService allows. A click on an unchecked row
 * goes through ModeClickListener to selectMode, which either opens the auto-recovery settings or
 * passes the (op, mode) pair to the target AppDetailFragment and dismisses the dialog.
 */
package rikka.appops;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rikka.appops.app.OpEntryCompat;
import rikka.appops.settings.SettingsActivity;

public class AppOpsEditDialog extends BaseDialogFragment {

    public static final int REQUEST_MODE = 0;

    /**
     * Set in onViewCreated; the two entries below are filled from the arguments in onCreate and
     * stay null until then.
     */
    public EditDialogViews mBinding;
    public AppEntry mAppInfo;
    public OpEntryCompat mOpEntry;

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view) {
        mBinding = EditDialogViews.bind(view);
        Context context = view.getContext();

        OpEntryCompat opEntry = getOpEntry();
        int op = getOpEntry().getOp();

        // isToastWindowOnR holds for TOAST_WINDOW on API 30+. The three flags below split that
        // case by package and target SDK, and when it holds exactly one of them is true.
        boolean isToastWindowOnR = ViewUtils.equal(AppOpsUtils.opToName(op), "TOAST_WINDOW") && Build.VERSION.SDK_INT >= 30;
        boolean appTargetsR = isToastWindowOnR && !ViewUtils.equal("com.android.systemui", getAppInfo().packageName) && getAppInfo().targetSdkVersion >= 30;
        boolean appTargetsPreR = isToastWindowOnR && !ViewUtils.equal("com.android.systemui", getAppInfo().packageName) && getAppInfo().targetSdkVersion < 30;
        boolean isSystemUi = isToastWindowOnR && ViewUtils.equal("com.android.systemui", getAppInfo().packageName);

        // the op whose modes are offered in this dialog
        int displayOp = appTargetsR
                ? AppOpsUtils.getOpCode("TOAST_WINDOW")
                : AppOpsUtils.opToSwitch(op);

        boolean enabled = getOpEntry().enabled;
        // Only a runtime-permission op whose entry is not enabled counts here; an enabled entry
        // gets the "added by others" text further down instead.
        boolean associatedWithRuntimePermission = AppOpsUtils.isRuntimePermission(op) && !enabled;

        String opName = OpIconMap.getOpName(op);
        String rawName = AppOpsUtils.opToName(op);
        // On API 28+ the shown raw name covers both ops, e.g. "RUN_IN_BACKGROUND" becomes
        // "RUN_IN_BACKGROUND & RUN_ANY_IN_BACKGROUND".
        if (Build.VERSION.SDK_INT >= 28 && ViewUtils.equal("RUN_IN_BACKGROUND", rawName)) {
            rawName = StringUtils2.concat(rawName, " & RUN_ANY_IN_BACKGROUND");
        }

        // subtitle
        mBinding.rawName.setTextLocale(Locale.ENGLISH);
        mBinding.rawName.setText(rawName);
        mBinding.displayName.setText(opName);

        // description
        if (associatedWithRuntimePermission && displayOp == op) {
            // The runtime-permission paragraph appears only when this dialog also lists the op's
            // own modes, that is, when displayOp equals op.
            StringBuilder description = new StringBuilder(context.getString(R.string.op_associated_with_runtime));
            if (Build.VERSION.SDK_INT >= 30) {
                int icon = OpIconMap.getOpIcon(op);
                // On API 30+ the location, camera, mic and storage ops get no second paragraph;
                // any other op gets one that lists the quoted foreground label, plus the one-time
                // label when available.
                if (icon != R.drawable.ic_permission_location_24dp
                        && icon != R.drawable.ic_permission_camera_24dp
                        && icon != R.drawable.ic_permission_mic_24dp
                        && icon != R.drawable.ic_permission_storage_24dp) {

                    ItemListFormatter modeList = new ItemListFormatter(context);
                    ItemListFormatter.append(modeList, context.getString(R.string.quotation_marks, context.getString(R.string.op_mode_foreground)));

                    AppOpsService service = ViewUtils.appOpsService;
                    // The one-time entry is listed only when a service is connected and reports
                    // working mode 3. With no service the value is -1 and the entry is omitted.
                    boolean displayOnetime = (service != null ? service.getWorkingMode() : -1) == 3;

                    if (displayOnetime) {
                        ItemListFormatter.append(modeList, context.getString(R.string.quotation_marks, context.getString(R.string.op_mode_onetime)));
                    }

                    // "<p>" starts a new paragraph once the text goes through fromHtml.
                    description.append("<p>").append(context.getString(R.string.op_associated_with_runtime_r, modeList));
                }
            }

            mBinding.description.setText(Host.fromHtml(description.toString(), 512, null, 6));
            mBinding.description.setVisibility(View.VISIBLE);
        } else if (enabled) {
            // An enabled entry is explained as added by others, using the display name.
            StringBuilder description = new StringBuilder(context.getString(R.string.op_added_by_others, opName));
            mBinding.description.setText(Host.fromHtml(description.toString(), 512, null, 6));
            mBinding.description.setVisibility(View.VISIBLE);
        } else {
            // With neither condition met, the description row takes no space.
            mBinding.description.setVisibility(View.GONE);
        }

        // link
        SpannableStringBuilder linkText;
        String op_desc;
        // Because the three flags are exclusive, the nested choice picks exactly one variant:
        // target 30+, target below 30, or the system UI package in the last branch.
        if (isToastWindowOnR) {
            op_desc = new StringBuilder(getString(R.string.op_desc_TOAST_WINDOW_30))
                    .append("<p>")
                    .append(getString(appTargetsR
                            ? R.string.op_desc_TOAST_WINDOW_30_app_30
                            : appTargetsPreR
                            ? R.string.op_desc_TOAST_WINDOW_30_app_pre_30
                            : R.string.op_desc_TOAST_WINDOW_30_systemui))
                    .toString();
        } else {
            // Other ops look up a stored description, with "" when the op has none, which leads to
            // the branches below.
            op_desc = OpIconMap.opDescriptions.get(op, "");
        }

        // A non-empty description is rendered as HTML, and the movement method makes its links
        // clickable.
        if (op_desc.length() > 0) {
            mBinding.extraView.setMovementMethod(LinkMovementMethod.getInstance());
            mBinding.extraView.setText(Host.fromHtml(op_desc, 512, null, 0));
        } else if (AppOpsUtils.getDefaultMode(opEntry.getOp()) == AppOpsUtils.MODE_DEFAULT) {
            Spanned text = Host.fromHtml(
                    context.getString(R.string.op_mode_default_description,
                            "OPEN_SETTINGS",
                            "OPEN_APP_INFO"),
                    512, null, 0);
            linkText = new SpannableStringBuilder(text);

            // Each URLSpan is replaced with a LinkClickSpan over the same start and end, carrying
            // the URL and the app entry's hashCode as a string; the old span is removed first so
            // each range keeps a single link.
            Object[] spans = linkText.getSpans(0, linkText.length(), URLSpan.class);
            for (Object span : spans) {
                int start = linkText.getSpanStart(span);
                int end = linkText.getSpanEnd(span);
                String url = ((URLSpan) span).getURL();
                linkText.removeSpan(span);
                linkText.setSpan(new LinkClickSpan(url, String.valueOf(getAppInfo().hashCode())), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mBinding.extraView.setMovementMethod(LinkMovementMethod.getInstance());
            mBinding.extraView.setText(linkText);
        } else {
            // With neither description nor default-mode text, the link row is hidden.
            mBinding.extraView.setVisibility(View.GONE);
        }

        // options
        if (displayOp == op) {
            // Mode rows are built only when displayOp equals op; otherwise the container is hidden
            // below.
            LayoutInflater inflater = LayoutInflater.from(mBinding.itemContainer.getContext());

            int defaultMode = getOpEntry().getMode();
            int targetSdkVersion = getAppInfo().targetSdkVersion;
            String[] packages = getAppInfo().permissions;

            // A null permission list is replaced with an empty array before it is passed to
            // getAllowedModes.
            if (packages == null) packages = new String[0];
            // With no service connected yet (a dialog restored in a new process), no mode is offered.
            AppOpsService service = ViewUtils.appOpsService;
            List<Integer> modes = service != null ? service.getAllowedModes(op, defaultMode, targetSdkVersion, packages) : Collections.emptyList();

            // Rows follow the order of MODE_NAMES, and any mode missing from the allowed list is
            // skipped, so with no service no row is added.
            for (String opStr : AppOpsUtils.MODE_NAMES) {
                int mode = AppOpsUtils.nameToMode(opStr);

                if (!modes.contains(mode)) {
                    continue;
                }

                CheckItemHolder holder = CheckItemHolder.inflate(inflater, mBinding.itemContainer);
                CheckedTextView optionView = (CheckedTextView) holder.root;

                CharSequence text;
                // The ignored mode gets a two-part label: its mode label, a small 4sp spacer, then
                // a 13sp description whose wording depends on whether the op is tied to a runtime
                // permission.
                if (mode == AppOpsUtils.MODE_IGNORED) {
                    String summary = OpIconMap.getModeLabel(mode, context);
                    String description = context.getString(associatedWithRuntimePermission
                            ? R.string.op_mode_ignore_description_runtime
                            : R.string.op_mode_ignore_description_others);
                    String s = summary
                            + "<size value=\"4sp\"><br><br></size>"
                            + "<size value=\"13sp\"><font face=\"sans-serif\">"
                            + description
                            + "</font></size>";
                    text = Host.fromHtml(s, 0, DisplayUtils.getImageGetter(context), 3);
                } else {
                    text = OpIconMap.getModeLabel(mode, context);
                }
                optionView.setText(text);

                // The value is passed as the mode to select, and the last argument 0 routes the
                // click to selectMode; clicks on an already checked row do nothing.
                optionView.setOnClickListener(new ModeClickListener(holder, this, mode, 0));

                // The current mode's row starts checked and in medium type, so picking it again is
                // ignored.
                if (getOpEntry().getMode() == mode) {
                    optionView.setChecked(true);
                    optionView.setTypeface(TypefaceHolder.sansSerifMedium);
                }
            }
        } else {
            mBinding.itemContainer.setVisibility(View.GONE);
        }

        // warning
        if (AppOpsUtils.shouldHideWarning(op)) {
            (mBinding.optionRow.root).setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.app_ops_edit_dialog;
    }

    public final AppEntry getAppInfo() {
        AppEntry appEntry = mAppInfo;
        if (appEntry != null) {
            return appEntry;
        }
        return null;
    }

    public final OpEntryCompat getOpEntry() {
        OpEntryCompat opEntryCompat = mOpEntry;
        if (opEntryCompat != null) {
            return opEntryCompat;
        }
        return null;
    }

    /**
     * The target fragment must be an AppDetailFragment, or the cast throws; without a target
     * nothing is applied. The change is sent as a one-element list of (op, mode).
     */
    public void applyMode(int mode) {
        AppDetailFragment fragment = (AppDetailFragment) getTargetFragment();
        if (fragment != null) {
            fragment.applyPendingOps(Collections.singletonList(new Pair2<>(getOpEntry().getOp(), mode)));
        }
    }

    /**
     * Picking the current mode does nothing. Setting a restricted op to ignored while auto
     * recovery is on opens the auto-recovery settings instead of applying it, unless
     * "auto_recovery_ignore" is true below API 29.
     */
    public final void selectMode(int mode) {
        if (mode != getOpEntry().getMode()) {
            if (mode == AppOpsUtils.MODE_IGNORED &&
                    AppOpsUtils.isRestricted(getOpEntry().getOp()) &&
                    !Prefs.isAutoRecoveryDisabled() &&
                    (!Prefs.getPreferences().getBoolean("auto_recovery_ignore", false) || Build.VERSION.SDK_INT >= 29)) {
                // The dialog is left open and the mode is not applied; the settings screen is
                // opened with the auto-recovery action instead.
                startActivity(new Intent(getContext(), SettingsActivity.class).setAction("rikka.appops.settings.AUTO_RECOVERY"));
                return;
            }

            // The mode is applied before the dialog closes, so the target fragment still gets the
            // change.
            applyMode(mode);
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The creator must supply both parcelables under these keys; a missing one leaves the
        // entry null, and onViewCreated then fails on it.
        this.mAppInfo = (AppEntry) getArguments().getParcelable("rikka.appops.extra.APP_INFO");
        this.mOpEntry = (OpEntryCompat) getArguments().getParcelable("rikka.appops.extra.OP_ENTRY");
    }

    /**
     * Storage redirect counts as enabled only when the package manager check passes and the
     * "integrations_storage_redirect" preference, which defaults to true, is on.
     */
    public final static class StorageRedirectCheck {

        public static boolean isStorageRedirectEnabled() {
            return RedirectManager.isRedirectSupported(AppContext.get().getPackageManager()) && Prefs.getPreferences().getBoolean("integrations_storage_redirect", true);
        }
    }
}

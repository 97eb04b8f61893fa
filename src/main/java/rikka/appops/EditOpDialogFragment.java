/*
 * Shows a dialog for changing the mode of one op, or of a group of ops, for a single app. onCreate
 * fills the public fields from the fragment arguments, and onViewCreated reads them, so arguments
 * must be set before the fragment is created. onViewCreated then does several things: it works out
 * the mode shared by the entries and flags from the ops; it builds the title, raw op name,
 * description and extra text; and it adds one checkable row per allowed mode, each with a
 * ModeClickListener. onModeSelected decides whether a chosen mode is saved, and saveMode writes
 * that one mode for every entry through the app's cached PackageOpsLiveData.
 */
package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rikka.appops.app.OpEntryCompat;
import rikka.appops.settings.SettingsActivity;

public class EditOpDialogFragment extends BaseDialogFragment {

    public static final int INITIAL_VALUE = 0;

    /**
     * Filled from the arguments in onCreate; a null app entry or op array makes onViewCreated and
     * saveMode throw.
     */
    public AppEntry appInfoArgs;
    public OpEntryCompat[] opEntries;
    public String label;
    public boolean isGroup;

    /**
     * Bound in onViewCreated, so it is null until the view exists.
     */
    public EditDialogViews viewHolder;

    @Override
    public int getLayoutRes() {

        return R.layout.app_ops_edit_dialog;
    }

    @Override
    public void onViewCreated(View rootView) {

        this.viewHolder = EditDialogViews.bind(rootView);
        final EditDialogViews viewHolder = this.viewHolder;

        final Context context = rootView.getContext();
        /* single app (not group) */
        final boolean isSingleApp = !isGroup;
        // Needs at least one entry. The first entry's op alone decides the raw name, the icon
        // check on R and later, and the extra description.
        int opCode = getOpEntries()[INITIAL_VALUE].getOp();
        String label = this.label;

        OpEntryCompat[] entries = getOpEntries();
        List<Integer> modes = new ArrayList<>(entries.length);
        for (OpEntryCompat entry : entries) {
            modes.add(entry.getMode());
        }

        /* the mode shared by all entries, -1 when they differ or there are none */
        int selectedMode = -1;
        if (!modes.isEmpty()) {
            Iterator<Integer> iterator = modes.iterator();
            int reduced = iterator.next();
            // Example: modes [1, 1, 0] give 1, then 1, then -1. After a mismatch the running value
            // is -1, so it stays -1 unless a later mode is itself -1.
            while (iterator.hasNext()) {
                int next = iterator.next();
                if (reduced != next) {
                    next = -1;
                }
                reduced = next;
            }
            selectedMode = reduced;
        }

        OpEntryCompat switchOpEntry = null;
        for (OpEntryCompat entry : getOpEntries()) {
            // A switch op is one that opToSwitch maps to itself. Without one, the mode rows and
            // the runtime paragraph are left out.
            if (AppOpsUtils.opToSwitch(entry.getOp()) == entry.getOp()) {
                switchOpEntry = entry;
                break;
            }
        }

        boolean hasSwitchOp = switchOpEntry != null;

        OpEntryCompat disabledEntry = null;
        for (OpEntryCompat entry : getOpEntries()) {
            // If there are no entries, or none is disabled, allEnabled stays true.
            if (!entry.enabled) {
                disabledEntry = entry;
                break;
            }
        }

        boolean allEnabled = disabledEntry == null;

        OpEntryCompat runtimeOpEntry = null;
        for (OpEntryCompat entry : getOpEntries()) {
            if (AppOpsUtils.isRuntimePermission(entry.getOp())) {
                runtimeOpEntry = entry;
                break;
            }
        }

        // Both a runtime-permission op and at least one disabled entry are needed. Since
        // allEnabled excludes this, the two description branches below never both apply.
        boolean isAssociatedWithRuntime = runtimeOpEntry != null && !allEnabled;

        OpEntryCompat nonRuntimeOpEntry = null;
        for (OpEntryCompat entry : getOpEntries()) {
            if (AppOpsUtils.shouldHideWarning(entry.getOp())) {
                nonRuntimeOpEntry = entry;
                break;
            }
        }

        boolean hasNonRuntimeOp = nonRuntimeOpEntry != null;

        OpEntryCompat[] opsModeEntries = getOpEntries();
        // Each op is paired with its current mode. The list returned by getAllowedModes decides
        // which mode rows are added further down.
        ArrayList<Pair2<Integer, Integer>> opModes = new ArrayList<>(opsModeEntries.length);
        for (OpEntryCompat entry : opsModeEntries) {
            Integer op = entry.getOp();
            Integer mode = entry.getMode();
            opModes.add(new Pair2<>(op, mode));
        }

        int targetSdkVersion = getAppInfoArgs().targetSdkVersion;
        String[] permissions = getAppInfoArgs().permissions;
        // A null permission list is passed on as an empty array.
        final List<Integer> allowedModes = ViewUtils.getAllowedModes(opModes, targetSdkVersion,
            permissions == null ? new String[0] : permissions);

        viewHolder.displayName.setText(label);

        if (isSingleApp) {
            String opTagNoPrefix = AppOpsUtils.opToName(opCode);

            // From P onward, the raw name reads "RUN_IN_BACKGROUND & RUN_ANY_IN_BACKGROUND".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && ViewUtils.textEquals("RUN_IN_BACKGROUND", opTagNoPrefix)) {

                opTagNoPrefix = StringUtils2.concat(opTagNoPrefix, " & RUN_ANY_IN_BACKGROUND");
            }

            // The raw op name is a constant, so it is laid out as English whatever the device
            // locale.
            viewHolder.rawName.setTextLocale(Locale.ENGLISH);
            viewHolder.rawName.setText(opTagNoPrefix);
        } else {
            viewHolder.rawName.setVisibility(View.GONE);
        }

        // There are three cases: a runtime-linked switch op gets the runtime text; if every entry
        // is enabled, the text names the label as added by others; otherwise the description is
        // hidden.
        if (isAssociatedWithRuntime && hasSwitchOp) {
            StringBuilder runtimeMessageBuilder = new StringBuilder(
                context.getString(R.string.op_associated_with_runtime));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int permissionGroupIcon = OpIconMap.getOpIcon(opCode);

                // On R and later, the extra paragraph is added for every permission group except
                // location, camera, microphone and storage. It lists the foreground mode, plus
                // one-time only when the service reports working mode 3.
                switch (permissionGroupIcon) {
                    case R.drawable.ic_permission_location_24dp:
                    case R.drawable.ic_permission_camera_24dp:
                    case R.drawable.ic_permission_mic_24dp:
                    case R.drawable.ic_permission_storage_24dp:
                        break;
                    default:
                        // The formatter collects the quoted mode names that go into the R-specific
                        // sentence, for example the foreground mode alone, or foreground plus
                        // one-time.
                        ItemListFormatter messageFormatter = new ItemListFormatter(context);

                        ItemListFormatter.append(messageFormatter, context.getString(
                            R.string.quotation_marks,
                            context.getString(R.string.op_mode_foreground)));

                        AppOpsService service = ViewUtils.appOpsService;

                        if (service != null && service.getWorkingMode() == 3) {
                            ItemListFormatter.append(messageFormatter, context.getString(
                                R.string.quotation_marks,
                                context.getString(R.string.op_mode_onetime)));
                        }

                        // The text is parsed as HTML, so "<p>" starts the extra sentence as a new
                        // paragraph.
                        runtimeMessageBuilder.append("<p>");
                        runtimeMessageBuilder.append(context.getString(
                            R.string.op_associated_with_runtime_r,
                            messageFormatter.toString()));
                        break;
                }
            }

            viewHolder.description.setText(Host.fromHtml(runtimeMessageBuilder.toString(), 512, null, 6));
            viewHolder.description.setVisibility(View.VISIBLE);
        } else if (allEnabled) {
            StringBuilder backgroundOpMessageBuilder =
                new StringBuilder(
                    context.getString(R.string.op_added_by_others, label));

            viewHolder.description.setText(
                Host.fromHtml(backgroundOpMessageBuilder.toString(), 512, null, 6));
            viewHolder.description.setVisibility(View.VISIBLE);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }

        if (isSingleApp) {
            // A missing description lookup falls back to the empty string, so an empty string
            // means no description is registered for this op.
            String opDesc = OpIconMap.opDescriptions.get(opCode, "");

            if (!opDesc.isEmpty()) {
                viewHolder.extraView.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.extraView.setText(Host.fromHtml(opDesc, 512, null, 0));
            } else if (AppOpsUtils.getDefaultMode(opCode) == AppOpsUtils.MODE_DEFAULT) {
                Spanned openSettings = Host.fromHtml(
                    context.getString(R.string.op_mode_default_description,
                        "OPEN_SETTINGS", "OPEN_APP_INFO"), 512, null, 0);

                SpannableStringBuilder sb = new SpannableStringBuilder(openSettings);

                // Each URLSpan is swapped for a LinkClickSpan over the same range, carrying the
                // URL and the app entry's hash as a string. A click is then handled by
                // LinkClickSpan rather than the plain URL span. getSpans returns an array, so
                // changing the spans inside the loop does not disturb the iteration.
                for (URLSpan urlSpan : sb.getSpans(0, sb.length(), URLSpan.class)) {
                    int start = sb.getSpanStart(urlSpan);
                    int end = sb.getSpanEnd(urlSpan);
                    sb.removeSpan(urlSpan);
                    sb.setSpan(new LinkClickSpan(urlSpan.getURL(),
                            String.valueOf(getAppInfoArgs().hashCode())), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                viewHolder.extraView.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.extraView.setText(sb);
            } else {
                viewHolder.extraView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.extraView.setVisibility(View.GONE);
        }

        if (hasSwitchOp) {
            LayoutInflater inflater = LayoutInflater.from(viewHolder.itemContainer.getContext());

            // Rows follow the order of MODE_NAMES, and a mode missing from allowedModes gets no
            // row.
            for (String permission : AppOpsUtils.MODE_NAMES) {
                int res = AppOpsUtils.nameToMode(permission);

                if (!allowedModes.contains(res)) continue;

                CheckItemHolder holder = CheckItemHolder.inflate(inflater, viewHolder.itemContainer);
                CheckedTextView view = (CheckedTextView) holder.root;
                CharSequence text;

                // The ignored row shows the mode label, then a small gap, then a 13sp sans-serif
                // explanation whose wording depends on whether the ops are runtime-linked.
                if (res == AppOpsUtils.MODE_IGNORED) {
                    int resId =
                        isAssociatedWithRuntime
                            ? R.string.op_mode_ignore_description_runtime
                            : R.string.op_mode_ignore_description_others;

                    String msg =
                        context.getString(resId);

                    text = Host.fromHtml(
                        OpIconMap.getModeLabel(res, context)
                        + "<size value=\"4sp\"><br><br></size>"
                            + "<size value=\"13sp\"><font face=\"sans-serif\">"
                        + msg
                            + "</font></size>",
                        0,
                        DisplayUtils.getImageGetter(context),
                        3);
                } else {
                    text = OpIconMap.getModeLabel(res, context);
                }

                view.setText(text);

                view.setOnClickListener(
                    new ModeClickListener(holder, this, res, 1));

                // When the entries disagree, selectedMode is -1, so no row starts checked unless
                // some mode equals -1.
                if (selectedMode == res) {
                    view.setChecked(true);
                    view.setTypeface(TypefaceHolder.sansSerifMedium);
                }
            }
        } else {
            viewHolder.itemContainer.setVisibility(View.GONE);
        }

        // The option row is hidden as soon as any entry's op passes shouldHideWarning.
        if (hasNonRuntimeOp) {
            viewHolder.optionRow.root.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the field unchanged, null included.
     */
    public final AppEntry getAppInfoArgs() {

        AppEntry value = appInfoArgs;

        if (value != null) {
            return value;
        }
        return null;
    }

    public final OpEntryCompat[] getOpEntries() {

        OpEntryCompat[] opEntries = this.opEntries;

        if (opEntries != null) {
            return opEntries;
        }
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These four argument keys must be set by whoever creates the fragment; requireArguments
        // throws when there are no arguments.
        appInfoArgs = (AppEntry) requireArguments().getParcelable("rikka.appops.extra.APP_INFO");

        isGroup = requireArguments().getBoolean("rikka.appops.extra.IS_GROUP");

        label = requireArguments().getString("rikka.appops.extra.LABEL");

        Parcelable[] parcelables = requireArguments().getParcelableArray("rikka.appops.extra.OP_ENTRIES");
        // Arrays.copyOf with OpEntryCompat[].class turns the Parcelable array into a typed array,
        // and throws ArrayStoreException for any element of another type. A missing array stays
        // null.
        opEntries = parcelables == null ? null
            : Arrays.copyOf(parcelables, parcelables.length, OpEntryCompat[].class);
    }

    /**
     * Writes the same mode to every op in the dialog through the shared live data for this app's
     * uid and package. Nothing is written when the dialog has no host activity.
     */
    public void saveMode(int selectedMode) {

        if (getActivity() != null) {
            final AppEntry appEntry = getAppInfoArgs();

            // Every op gets the same mode. For example, ops [A, B] with mode 1 become [(A,1),
            // (B,1)].
            ArrayList<Pair2<Integer, Integer>> list =
                new ArrayList<>(getOpEntries().length);

            for (OpEntryCompat entry : getOpEntries()) {
                Integer op = entry.getOp();
                Integer mode = selectedMode;
                list.add(new Pair2<>(op, mode));
            }

            // The live data is looked up, or created, by the app's uid and package name.
            PackageOpsLiveData liveData =
                InstanceCache.INSTANCE.getOrCreate(appEntry.uid, appEntry.packageName);

            // As app detail does: a system app's change is not saved for auto recovery.
            boolean silent = appEntry.isSystemApp;

            // The target SDK and permissions passed here are the same ones onViewCreated used to
            // work out the allowed modes.
            PackageOpsLiveData.launchUpdate(liveData, list, appEntry.targetSdkVersion, appEntry.permissions, silent);
        }
    }

    public final void onModeSelected(int mode) {

        // Only choosing ignored, when an entry has a runtime-permission op, can stop the save. Any
        // other choice is saved and the dialog is closed.
        if (mode == AppOpsUtils.MODE_IGNORED) {
            OpEntryCompat item = null;
            for (OpEntryCompat entry : getOpEntries()) {
                if (AppOpsUtils.isRuntimePermission(entry.getOp())) {
                    item = entry;
                    break;
                }
            }

            if (item == null) {
                saveMode(mode);
                dismiss();
                return;
            }

            // Saving goes ahead if auto recovery is not disabled, or if the auto_recovery_ignore
            // preference is set on a release before Q. For example, when auto recovery is disabled
            // and the preference is false, nothing is saved.
            if (!Prefs.isAutoRecoveryDisabled()
                || (Prefs.getPreferences().getBoolean("auto_recovery_ignore", false)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {

                saveMode(mode);
                dismiss();
                return;
            }

            // Opens the auto-recovery settings screen instead, leaving the dialog open and the
            // mode unchanged.
            startActivity(new Intent(requireContext(), SettingsActivity.class)
                .setAction("rikka.appops.settings.AUTO_RECOVERY"));
            return;
        }

        saveMode(mode);
        dismiss();
    }
}

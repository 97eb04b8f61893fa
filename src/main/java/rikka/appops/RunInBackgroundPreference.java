/*
 * Edit dialog for the run-in-background setting, which combines the RUN_IN_BACKGROUND and
 * RUN_ANY_IN_BACKGROUND ops into a single mode choice. onViewCreated fills in the op's names and
 * an HTML description with a help link, then adds one checkable row per mode, leaving out NONE for
 * apps that target SDK 26 or later. saveMode turns a chosen mode into a mode for each of the two
 * ops and sends both through the package's PackageOpsLiveData in one update.
 */
package rikka.appops;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Locale;

public final class RunInBackgroundPreference extends EditOpDialogFragment {

    /**
     * Maps each background mode to its label string; looking up any other mode falls back to the
     * none label.
     */
    public static final SparseIntArray modeLabels;
    public static final int[] allModes = {PermissionOps.BG_MODE_NONE, PermissionOps.BG_MODE_BASIC, PermissionOps.BG_MODE_STRICT};
    /**
     * Apps that target SDK 26 or later are offered only the basic and strict rows.
     */
    public static final int[] restrictedModes = {PermissionOps.BG_MODE_BASIC, PermissionOps.BG_MODE_STRICT};

    public EditDialogViews viewHolder2;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        modeLabels = sparseIntArray;
        sparseIntArray.put(PermissionOps.BG_MODE_NONE, R.string.op_run_in_background_mode_none);
        modeLabels.put(PermissionOps.BG_MODE_BASIC, R.string.op_run_in_background_mode_basic);
        modeLabels.put(PermissionOps.BG_MODE_STRICT, R.string.op_run_in_background_mode_strict);
    }

    @Override
    public final void onViewCreated(View view) {
        this.viewHolder2 = EditDialogViews.bind(view);
        Context context = view.getContext();
        // Only the first op entry is read, so getOpEntries must return at least one entry.
        int op = getOpEntries()[0].getOp();
        int targetSdk = getAppInfoArgs().targetSdkVersion;
        boolean atLeastO = targetSdk >= 26;
        // The raw name joins the op's own name with the second op it controls, and is shown in the
        // English locale.
        String concat = StringUtils2.concat(AppOpsUtils.opToName(op), " & RUN_ANY_IN_BACKGROUND");
        viewHolder2.rawName.setTextLocale(Locale.ENGLISH);
        viewHolder2.rawName.setText(concat);
        viewHolder2.displayName.setText(OpIconMap.getOpName(op));
        viewHolder2.optionRow.root.setVisibility(View.GONE);

        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.op_run_in_background_description));
        sb.append("<br><br>");
        if (targetSdk >= 26) {
            // The target SDK is passed as the format argument of the SDK 26 paragraph.
            sb.append(context.getString(R.string.op_run_in_background_description_26, targetSdk));
            sb.append("<br><br>");
        }
        sb.append(context.getString(R.string.op_run_in_background_description_learn_more,
                "appops-client://help/run_in_background"));

        viewHolder2.description.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder2.description.setText(HtmlCompat.fromHtml(sb.toString(), 512, null, null));

        for (int mode : atLeastO ? restrictedModes : allModes) {
            CheckItemHolder item = CheckItemHolder.inflate(getLayoutInflater(), viewHolder2.itemContainer);
            CheckedTextView root = (CheckedTextView) item.root;

            root.setText(modeLabels.get(mode, R.string.op_run_in_background_mode_none));
            root.setOnClickListener(new ModeClickListener(item, this, mode, 1));

            // For targets of SDK 26 or later, a current mode of 0 also checks the basic row.
            if (mode == getOpEntries()[0].getMode() || atLeastO && mode == PermissionOps.BG_MODE_BASIC && getOpEntries()[0].getMode() == 0) {
                root.setChecked(true);
                root.setTypeface(TypefaceHolder.sansSerifMedium);
            }
        }

    }

    @Override
    public final void saveMode(int mode) {
        int priorMode = getOpEntries()[0].getMode();
        int targetSdk = getAppInfoArgs().targetSdkVersion;
        boolean atLeastO = targetSdk >= 26;

        // Targets on Android O or later can only switch to basic from strict
        if (atLeastO && priorMode != PermissionOps.BG_MODE_STRICT && mode == PermissionOps.BG_MODE_BASIC) {
            return;
        }

        int rbnAny;
        // Strict sets RUN_ANY_IN_BACKGROUND to MODE_IGNORED; every other mode sets it to
        // MODE_ALLOWED.
        if (mode == PermissionOps.BG_MODE_STRICT) {
            rbnAny = AppOpsUtils.MODE_IGNORED;
        } else {
            rbnAny = AppOpsUtils.MODE_ALLOWED;
        }

        int rbn;
        // Basic writes BG_MODE_NONE's value to RUN_IN_BACKGROUND on SDK 26+ targets and
        // MODE_IGNORED on older ones. Other modes copy the RUN_ANY value, so strict sets both ops
        // to MODE_IGNORED and none sets both to MODE_ALLOWED.
        if (mode == PermissionOps.BG_MODE_BASIC) {
            if (atLeastO) {
                rbn = PermissionOps.BG_MODE_NONE;
            } else {
                rbn = AppOpsUtils.MODE_IGNORED;
            }
        } else {
            rbn = rbnAny;
        }

        // Nothing is written when the dialog has no host activity.
        if (getActivity() != null) {
            AppEntry appInfoArgs = getAppInfoArgs();
            List asList = ArrayUtils.asList(
                    new Pair2<>(AppOpsUtils.getOpCode("RUN_IN_BACKGROUND"), rbn),
                    new Pair2<>(AppOpsUtils.getOpCode("RUN_ANY_IN_BACKGROUND"), rbnAny)
            );

            // The ops holder is looked up by uid and package name.
            PackageOpsLiveData allOpsHolder = InstanceCache.INSTANCE.getOrCreate(appInfoArgs.uid, appInfoArgs.packageName);

            boolean z = appInfoArgs.isSystemApp;
            // Both op changes go out in a single update, together with the app's target SDK, its
            // permissions and its system-app flag.
            PackageOpsLiveData.launchUpdate(allOpsHolder, asList, appInfoArgs.targetSdkVersion, appInfoArgs.permissions, z);
        }
    }
}

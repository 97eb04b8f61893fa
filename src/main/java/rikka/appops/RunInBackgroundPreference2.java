/*
 * Builds and applies the edit dialog for the run-in-background op pair. onViewCreated fills in the
 * titles and an HTML description, then adds one checkable row per mode, offering only basic and
 * strict when the app targets API 26 or later. applyMode turns a chosen mode into values for
 * RUN_IN_BACKGROUND and RUN_ANY_IN_BACKGROUND and passes both to the target fragment.
 */
package rikka.appops;

import android.content.Context;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.Locale;

public final class RunInBackgroundPreference2 extends AppOpsEditDialog {

    /**
     * All three modes, offered to apps targeting below API 26.
     */
    public static final int[] modeValues = new int[]{
            PermissionOps.BG_MODE_NONE, PermissionOps.BG_MODE_BASIC, PermissionOps.BG_MODE_STRICT};

    /**
     * Modes offered to apps targeting API 26 or later, where the none mode is not listed.
     */
    public static final int[] basicAndStrictModes = new int[]{
            PermissionOps.BG_MODE_BASIC, PermissionOps.BG_MODE_STRICT};

    /**
     * Set in onViewCreated and null before it runs.
     */
    public EditDialogViews binding;

    /**
     * Maps each mode to its label; a mode missing from the map falls back to the none label.
     */
    public static final SparseIntArray modeLabelIds = new SparseIntArray();

    static {
        modeLabelIds.put(PermissionOps.BG_MODE_NONE, R.string.op_run_in_background_mode_none);
        modeLabelIds.put(PermissionOps.BG_MODE_BASIC, R.string.op_run_in_background_mode_basic);
        modeLabelIds.put(PermissionOps.BG_MODE_STRICT, R.string.op_run_in_background_mode_strict);
    }

    @Override
    public final void onViewCreated(View view) {
        binding = EditDialogViews.bind(view);

        Context context = view.getContext();
        int code = getOpEntry().getOp();

        int targetSdk = getAppInfo().targetSdkVersion;
        // Build.VERSION_CODES.O is API 26; the same test picks the mode list and the checked-row
        // rule.
        boolean newLogic = targetSdk >= Build.VERSION_CODES.O;

        String title;
        title = "RUN_IN_BACKGROUND";
        // The title always names both ops, whatever op code the entry holds.
        title = StringUtils2.concat(title, " & RUN_ANY_IN_BACKGROUND");

        // The raw name is fixed English op text, so its locale is set to English.
        binding.rawName.setTextLocale(Locale.ENGLISH);
        binding.rawName.setText(title);
        binding.displayName.setText(OpIconMap.getOpName(code));

        LinearLayout learnMoreRow = (LinearLayout) binding.optionRow.root;
        learnMoreRow.setVisibility(View.GONE);

        StringBuilder description = new StringBuilder();
        description.append(context.getString(R.string.op_run_in_background_description))
                .append("<br><br>");
        // The extra paragraph is added only for API 26+ targets and gets targetSdk as its format
        // argument.
        if (targetSdk >= Build.VERSION_CODES.O) {
            description.append(context.getString(R.string.op_run_in_background_description_26, targetSdk))
                    .append("<br><br>");
        }
        description.append(context.getString(R.string.op_run_in_background_description_learn_more, "appops-client://help/run_in_background"));

        // LinkMovementMethod makes the help link in the description clickable.
        binding.description.setMovementMethod(LinkMovementMethod.getInstance());
        binding.description.setText(Host.fromHtml(description.toString(), 512, null, 0));

        int[] modes = newLogic ? basicAndStrictModes : modeValues;

        for (int modeValue : modes) {
            // Inflates one checkable row per offered mode into the item container.
            CheckItemHolder holder = CheckItemHolder.inflate(getLayoutInflater(), binding.itemContainer);
            CheckedTextView textView = (CheckedTextView) holder.root;
            textView.setText(modeLabelIds.get(modeValue, R.string.op_run_in_background_mode_none));
            textView.setOnClickListener(new ModeClickListener(holder, this, modeValue, 0));

            // A row is checked when it matches the stored mode; for API 26+ targets a stored 0
            // also checks the basic row.
            if (modeValue == getOpEntry().getMode() ||
                    (newLogic && modeValue == PermissionOps.BG_MODE_BASIC && getOpEntry().getMode() == 0)) {
                textView.setChecked(true);
                textView.setTypeface(TypefaceHolder.sansSerifMedium);
            }
        }
    }

    @Override
    public final void applyMode(int mode) {
        int realMode = getOpEntry().getMode();
        int targetSdk = getAppInfo().targetSdkVersion;
        boolean newLogic = targetSdk >= Build.VERSION_CODES.O;
        // For API 26+ targets, choosing basic changes nothing unless the stored mode is strict.
        if (newLogic && realMode != PermissionOps.BG_MODE_STRICT && mode == PermissionOps.BG_MODE_BASIC) {
            // On newer targets basic mode is only applied when leaving strict mode.
            return;
        }

        // Strict sets both ops to MODE_IGNORED; none leaves both at MODE_DEFAULT.
        int runInBackground = AppOpsUtils.MODE_DEFAULT;
        if (mode == PermissionOps.BG_MODE_STRICT) {
            runInBackground = AppOpsUtils.MODE_IGNORED;
        }

        // Copied before the basic case, so basic keeps RUN_ANY_IN_BACKGROUND at MODE_DEFAULT and
        // changes only RUN_IN_BACKGROUND.
        int runAnyInBackground = runInBackground;
        if (mode == PermissionOps.BG_MODE_BASIC) {
            // Basic mode only changes RUN_IN_BACKGROUND.
            runInBackground = newLogic ? PermissionOps.BG_MODE_NONE : AppOpsUtils.MODE_IGNORED;
        }

        // Without a target fragment the choice is dropped and no op is changed.
        AppDetailFragment activity = (AppDetailFragment) getTargetFragment();
        if (activity != null) {
            activity.applyPendingOps(ArrayUtils.asList(
                    new Pair2<>(AppOpsUtils.getOpCode("RUN_IN_BACKGROUND"), runInBackground),
                    new Pair2<>(AppOpsUtils.getOpCode("RUN_ANY_IN_BACKGROUND"), runAnyInBackground)
            ));
        }
    }
}

package rikka.appops;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * One listener type serves two dialogs. Mode 0 takes the first branch, and any other value takes
 * the storage-isolation branch.
 */
public final class ModeClickListener implements View.OnClickListener {

    public final int mode;
    public final CheckItemHolder holder;
    public final BaseDialogFragment target;

    /**
     * The argument order is value, then mode. Value is the option picked; mode chooses the branch
     * in onClick.
     */
    public ModeClickListener(CheckItemHolder holder, BaseDialogFragment target, int value, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.target = target;
        this.value = value;
    }

    public final int value;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AppOpsEditDialog targetObj = (RunInBackgroundPreference2) target;
                int[] modeValues = RunInBackgroundPreference2.modeValues;
                CheckItemHolder mHolder = holder;
                int mValue = value;
                // A click on an option that is already checked is ignored, so only an actual
                // change is passed on.
                if (!((CheckedTextView) mHolder.rootView).isChecked()) {
                    targetObj.selectMode(mValue);
                }

                break;
            default:
                EditOpDialogFragment targetObj1 = (StorageIsolationEditDialog) target;
                int defaultIndex = StorageIsolationEditDialog.DEFAULT_INDEX;
                CheckItemHolder mHolder1 = holder;
                int mValue1 = value;
                if (!(((CheckedTextView) mHolder1.rootView).isChecked())) {
                    targetObj1.onModeSelected(mValue1);
                }
        }
    }
}

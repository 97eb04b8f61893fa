package rikka.appops;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * One listener type serves both families of mode dialogs. Mode 0 takes the app-detail branch
 * (AppOpsEditDialog and its subclasses), and any other value the group-list branch
 * (EditOpDialogFragment and its subclasses).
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
                AppOpsEditDialog targetObj = (AppOpsEditDialog) target;
                CheckItemHolder mHolder = holder;
                int mValue = value;
                // A click on an option that is already checked is ignored, so only an actual
                // change is passed on.
                if (!((CheckedTextView) mHolder.root).isChecked()) {
                    targetObj.selectMode(mValue);
                }

                break;
            default:
                EditOpDialogFragment targetObj1 = (EditOpDialogFragment) target;
                CheckItemHolder mHolder1 = holder;
                int mValue1 = value;
                if (!(((CheckedTextView) mHolder1.root).isChecked())) {
                    targetObj1.onModeSelected(mValue1);
                }
        }
    }
}

package rikka.appops;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * A mode row of the app-detail edit dialogs: a tap on a row that is not checked yet picks its mode.
 */
public final class ModeOptionClickListener implements View.OnClickListener {

    public final CheckItemHolder holder;
    public final AppOpsEditDialog target;
    public final int value;

    public ModeOptionClickListener(CheckItemHolder holder, AppOpsEditDialog target, int value, int mode) {
        this.holder = holder;
        this.target = target;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        if (!((CheckedTextView) holder.root).isChecked()) {
            target.selectMode(value);
        }
    }
}

package rikka.appops;

import android.content.DialogInterface;
import android.view.View;

/**
 * Button actions. As a dialog button, kind 0: the background-behavior dialog's "ignore" saves its
 * key as ignored. As a view's click, kind 0: the chooser's continue button saves the picked working
 * mode ("impl") and runs the checks again; kind 1: the update banner's ignore button saves the
 * version's ignore key and hides the banner.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public ButtonClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.target = null;
    }

    public ButtonClickListener(Object target, int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            Prefs.getPreferences().edit().putBoolean(((BackgroundBehaviorDialog) owner).appKey, true).apply();
        }
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            WorkingMode mode = (WorkingMode) target;
            // Nothing is saved until a mode is picked.
            if (mode.type != -1) {
                AppOpsActivity activity = (AppOpsActivity) owner;
                Prefs.getPreferences().edit().putString("impl", String.valueOf(mode.type)).apply();
                activity.getViewModel().invalidate(activity, true);
            }
        } else if (kind == 1) {
            Prefs.getPreferences().edit().putBoolean((String) owner, true).apply();
            ((UpdateLayoutBinding) target).root.setVisibility(View.GONE);
        }
    }
}

package rikka.appops;

import android.content.DialogInterface;

/**
 * Button actions; kind 0: the background-behavior dialog's "ignore" saves its key as ignored.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public ButtonClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            Prefs.getPreferences().edit().putBoolean(((BackgroundBehaviorDialog) owner).appKey, true).apply();
        }
    }
}

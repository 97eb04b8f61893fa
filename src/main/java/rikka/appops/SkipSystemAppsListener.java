package rikka.appops;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/** The "skip system apps" answer: the template goes to the selected apps that are not system apps. */
public final class SkipSystemAppsListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Intent intent;
    public final AppListFragment fragment;

    public SkipSystemAppsListener(Context context, Intent intent, AppListFragment fragment) {
        this.context = context;
        this.intent = intent;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.applyChangesFromIntent(context, intent.putExtra("rikka.appops.extra.SKIP_SYSTEM_APPS", true));
    }
}

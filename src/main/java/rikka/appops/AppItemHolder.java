package rikka.appops;

import android.view.View;

/**
 * An app row with a launch card: data is the app (AppEntry) and item its LaunchTarget, which
 * ClickHandler3 kind 1 launches through PrefActionHandler for an app of another user.
 */
public class AppItemHolder extends AppCardHolder {
    public Object data;

    public AppItemHolder(View itemView) {
        super(itemView);
    }
}

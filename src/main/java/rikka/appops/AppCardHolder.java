package rikka.appops;

import android.view.View;

/**
 * A row showing an app card; its item is the app's LaunchTarget.
 */
public class AppCardHolder extends BindingHolder {

    public AppCardHolder(View itemView) {
        super(itemView);
    }
}

/*
 * A guided-setup page for root mode that completes its text on entry and hands over to the final
 * page when left.
 */
package rikka.appops;

import android.os.Bundle;

import rikka.shell.ShellInfo;

/** Shows the root shell the app will use, then goes on. */
public class RootSetupDelegate extends PageDelegate {

    @Override
    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.titleResId = R.string.intro_root_title;
        activity.descriptionResId = R.string.intro_root_description;
    }

    @Override
    public void onEnter() {
        // The description set in onCreate is shown again with the shell's details appended, each
        // time the page is entered.
        descriptionView.setText(activity.getString(R.string.intro_root_description) + "\n\n" + ShellInfo.describe(false));
    }

    @Override
    public void onLeave() {
        startPage("DELEGATE_FINAL_1");
    }
}

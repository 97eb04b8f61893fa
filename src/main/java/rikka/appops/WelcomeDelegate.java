/*
 * The welcome page of the guided intro sets its title and description on the activity. Leaving it
 * opens the work mode selection page.
 */
package rikka.appops;

import android.os.Bundle;

public class WelcomeDelegate extends PageDelegate {

    @Override
    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.titleResId = R.string.intro_welcome_title;
        activity.descriptionResId = R.string.intro_welcome_description;
    }

    @Override
    public void onLeave() {
        startPage("DELEGATE_SELECT_WORK_MODE");
    }
}

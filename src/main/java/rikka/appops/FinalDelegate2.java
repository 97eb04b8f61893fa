/*
 * Shows the second closing page by setting the activity's title and description, then starts the
 * page keyed DELEGATE_FINAL_3 when the user leaves it.
 */
package rikka.appops;

import android.os.Bundle;

public class FinalDelegate2 extends PageDelegate {

    @Override
    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.titleResId = R.string.intro_final_2_title;
        activity.descriptionResId = R.string.intro_final_2_description;
    }

    @Override
    public void onLeave() {
        startPage("DELEGATE_FINAL_3");
    }
}

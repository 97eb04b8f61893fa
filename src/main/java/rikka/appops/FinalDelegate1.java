/*
 * Shows the first closing page of the guide by giving the activity its title and description, and
 * starts the page keyed DELEGATE_FINAL_2 when left.
 */
package rikka.appops;

import android.os.Bundle;

public class FinalDelegate1 extends PageDelegate {

    @Override
    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.titleResId = R.string.intro_final_1_title;
        activity.descriptionResId = R.string.intro_final_1_description;
    }

    @Override
    public void onLeave() {
        startPage("DELEGATE_FINAL_2");
    }
}

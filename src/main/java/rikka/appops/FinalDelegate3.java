/*
 * Shows the third closing page's title and description; leaving it closes the activity instead of
 * starting another page.
 */
package rikka.appops;

import android.os.Bundle;

public class FinalDelegate3 extends PageDelegate {

    @Override
    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.titleResId = R.string.intro_final_3_title;
        activity.descriptionResId = R.string.intro_final_3_description;
    }

    @Override
    public void onLeave() {
        activity.finish();
    }
}

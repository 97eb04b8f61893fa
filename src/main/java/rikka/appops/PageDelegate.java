package rikka.appops;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What one setup page of IntroActivity shows and does. onCreate gives the page its title and
 * description; leaving the page ("next") opens the page that follows.
 */
public abstract class PageDelegate {
    public GuidedActivity activity;
    public TextView descriptionView;

    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onEnter() {
    }

    public abstract void onLeave();

    public void onCreateContentView(ViewGroup container, LayoutInflater inflater, int titleResId, int descriptionResId) {
        ((TextView) activity.findViewById(android.R.id.title)).setText(titleResId);
        descriptionView = activity.findViewById(android.R.id.summary);
        descriptionView.setText(descriptionResId);
    }

    /** Opens the page named by delegate ("DELEGATE_FINAL_1"...) in place of this one. */
    public void startPage(String delegate) {
        activity.startActivity(new Intent(activity, IntroActivity.class)
                .putExtra("rikka.appops.intent.extra.EXTRA_DELEGATE", delegate));
        activity.finish();
    }
}

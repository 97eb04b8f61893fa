package rikka.appops;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * A guided setup page: a title, a description and the page's content (R.id.content_container) with
 * a "next" button (android.R.id.button1). The page builds its content after onCreate, is entered
 * then, and is left by "next".
 */
public abstract class GuidedActivity extends BaseThemedActivity {
    public int titleResId;
    public int descriptionResId;

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    protected abstract void onPageEnter();

    protected abstract void onPageLeave();

    protected abstract void onCreateContentView(ViewGroup container);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onCreateContentView(findViewById(R.id.content_container));
        findViewById(android.R.id.button1).setOnClickListener(v -> onPageLeave());
        onPageEnter();
    }
}

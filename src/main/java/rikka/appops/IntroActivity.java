/*
 * Setup-wizard page whose behavior comes from a PageDelegate picked by name from an intent extra.
 * Lifecycle, page-enter, page-leave and content-view callbacks are all forwarded to that delegate.
 */
package rikka.appops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class IntroActivity extends GuidedActivity {

    private PageDelegate delegate;

    /**
     * A null name or any unrecognized name yields the welcome page.
     */
    private PageDelegate createDelegate(String name) {
        if (name == null) {
            return new WelcomeDelegate();
        }

        switch (name) {
            case "DELEGATE_SELECT_WORK_MODE":
                return new WorkModeDelegate();
            case "DELEGATE_SHIZUKU_SETUP":
                return new ShizukuSetupDelegate();
            case "DELEGATE_ROOT_SETUP":
                return new RootSetupDelegate();
            case "DELEGATE_FINAL_1":
                return new FinalDelegate1();
            case "DELEGATE_FINAL_2":
                return new FinalDelegate2();
            case "DELEGATE_FINAL_3":
                return new FinalDelegate3();
            case "DELEGATE_WELCOME":
                return new WelcomeDelegate();
            default:
                return new WelcomeDelegate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        delegate = createDelegate(getIntent().getStringExtra("rikka.appops.intent.extra.EXTRA_DELEGATE"));
        // The delegate is assigned here, and the overrides below dereference it without a null
        // check.
        delegate.onCreate(this, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        delegate.onResume();
    }

    @Override
    protected void onPageLeave() {
        delegate.onLeave();
    }

    @Override
    protected void onPageEnter() {
        delegate.onEnter();
    }

    @Override
    protected void onCreateContentView(ViewGroup container) {
        // The title and description resource ids come from GuidedActivity and are passed straight
        // through to the delegate.
        delegate.onCreateContentView(container, LayoutInflater.from(this), getTitleResId(), getDescriptionResId());
    }
}

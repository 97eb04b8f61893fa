/*
 * Activity that routes menu selections itself. Creating and preparing the options menu both return
 * true, so the panel may show, though nothing is inflated here. Selected options go to the base
 * handler, home may navigate up, and context items go to onContextItemSelected. Back presses are
 * ignored.
 */
package rikka.appops;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegateImpl;

public final class ToolbarActivity extends BaseThemedActivity {

    @Override
    public final void onBackPressed() {
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Options-panel items go to super first. An unhandled home item navigates up when the
        // action bar exists and shows home-as-up. Context-menu items go to
        // onContextItemSelected, and any other feature returns false.
        switch (featureId) {
            case Window.FEATURE_OPTIONS_PANEL:
                if (super.onOptionsItemSelected(item)) return true;

                if (item.getItemId() == android.R.id.home) {
                    AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
                    // The decor action bar is created only on demand, so it must be initialised
                    // before mActionBar is read.
                    delegate.initWindowDecorActionBar();
                    if (delegate.mActionBar != null) {
                        delegate = (AppCompatDelegateImpl) getDelegate();
                        delegate.initWindowDecorActionBar();
                        // Only when the DISPLAY_HOME_AS_UP bit is set in the display options does
                        // home trigger onSupportNavigateUp; otherwise the item is reported as
                        // unhandled.
                        if ((delegate.mActionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                            return onSupportNavigateUp();
                        }
                    }
                }
                return false;
            case Window.FEATURE_CONTEXT_MENU:
                return onContextItemSelected(item);
        }
        return false;
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ToolbarActivity() {
        super(null, 0);
    }
}

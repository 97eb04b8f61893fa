/*
 * Base activity that puts every screen's content inside one shared app-bar frame. The constructor
 * wraps three findViewById look-ups in SynchronizedLazy holders, so the root, app bar and toolbar
 * views are fetched through getValue rather than looked up at construction. onCreate inflates the
 * frame, makes its toolbar the support action bar and then calls setupActionBar. The
 * setContentView overloads then add a subclass's content into the frame's root view instead of
 * replacing the window content, so the app bar remains part of the screen.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarBaseActivity extends BaseThemedActivity {

    public final SynchronizedLazy rootLayout;
    public final SynchronizedLazy appBarLayoutLazy;
    public final SynchronizedLazy toolbarLazy;

    /**
     * The finder classes capture the activity and run only when a holder's getValue is called. A
     * look-up at construction would find nothing, because onCreate has not yet set the frame
     * layout.
     */
    public AppBarBaseActivity() {
        final class RootFinder extends Lambda implements Function0 {
            public RootFinder() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return (ViewGroup) AppBarBaseActivity.this.findViewById(R.id.root);
            }
        }
        RootFinder rootFinder = new RootFinder();
        rootLayout = new SynchronizedLazy<>(rootFinder);
        final class AppBarFinder extends Lambda implements Function0 {
            public AppBarFinder() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return (AppBarLayout) AppBarBaseActivity.this.findViewById(R.id.toolbar_container);
            }
        }
        AppBarFinder appBarFinder = new AppBarFinder();
        appBarLayoutLazy = new SynchronizedLazy<>(appBarFinder);
        final class ToolbarFinder extends Lambda implements Function0 {
            public ToolbarFinder() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return (Toolbar) AppBarBaseActivity.this.findViewById(R.id.toolbar);
            }
        }
        ToolbarFinder toolbarFinder = new ToolbarFinder();
        toolbarLazy = new SynchronizedLazy<>(toolbarFinder);
    }

    /**
     * Outer frame used by onCreate. An override must still contain views with ids root,
     * toolbar_container and toolbar, because the finders cast those views to their types.
     */
    public int getLayoutResId() {
        return R.layout.appbar_activity;
    }

    public final AppBarLayout getAppBarLayout() {
        return (AppBarLayout) appBarLayoutLazy.getValue();
    }

    public boolean shouldApplyWindowTheme() {
        return true;
    }

    /**
     * Inflates straight into the root with attachToRoot true, then brings the app bar to the front
     * so the new content cannot draw over it. This only works after onCreate has set the frame.
     */
    @Override
    public final void setContentView(int layoutResID) {
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(layoutResID, (ViewGroup) rootLayout.getValue(), true);
        AppBarLayout appBarLayout = getAppBarLayout();
        ((ViewGroup) rootLayout.getValue()).bringChildToFront(appBarLayout);
    }

    /**
     * Fills the root on both axes.
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Index 0 puts the view behind the root's existing children, such as the app bar.
     */
    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        ((ViewGroup) rootLayout.getValue()).addView(view, 0, params);
    }

    public void applyWindowAttributes() {
        Window window = getWindow();
        // getWindow can return null, so the status-bar colour is set only when a window exists.
        if (window != null) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** Lets a screen set its action bar (title, up button) once the toolbar is the action bar. */
    public void setupActionBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version, which sets the frame as the window content. The final
        // overrides here cannot do this, because they inflate into a root that does not exist yet.
        super.setContentView(getLayoutResId());

        Toolbar toolbar = (Toolbar) toolbarLazy.getValue();
        // The toolbar becomes the action bar before setupActionBar runs, so the subclass
        // configures this toolbar.
        getDelegate().setSupportActionBar(toolbar);
        setupActionBar();

        AppBarLayout appBarLayout = getAppBarLayout();
        Toolbar toolbar1 = (Toolbar) toolbarLazy.getValue();
        // The app bar lifts when the view with the platform list id scrolls.
        appBarLayout.setLiftOnScrollTargetViewId(android.R.id.list);
    }
}

package rikka.appops;

import android.view.View;

/**
 * Callbacks for binding to a view, with reset and release hooks.
 */
public interface ViewCallbacks {
    void reset();

    void bind(View view);

    void release();

}

package rikka.appops;

import android.view.View;

/**
 * A holder of one inflated layout and the views the code looks up in it.
 */
public interface ViewBinding {
    View getRoot();
}

package rikka.appops;

import android.view.View;

/** A binding of an inflated layout: the views it holds, under its root view. */
public interface LayoutBinding {

    View getView();
}

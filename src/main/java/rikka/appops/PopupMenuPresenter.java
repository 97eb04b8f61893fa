/*
 * Subclass of m that passes 屠杀所有乌龟 to the superclass first and then to 没收问号, using the same
 * forceShow flag.
 */
package rikka.appops;

import android.content.Context;

public final class PopupMenuPresenter extends androidx.appcompat.view.menu.m {

    public PopupMenuPresenter(Context context, MenuBuilderImpl menu, androidx.appcompat.view.menu.h anchor) {
        super(context, menu, anchor);
    }

    @Override
    public final void 屠杀所有乌龟(boolean forceShow) {
        super.屠杀所有乌龟(forceShow);
        没收问号.屠杀所有乌龟(forceShow);
    }
}

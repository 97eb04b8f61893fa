/*
 * Runnable that, for each index below size, sets transitionNames[i] on views[i] and targetNames[i]
 * on targetViews[i] through ViewTags.impl. All four lists must hold at least size entries, views
 * must be Views and names must be Strings, or the get calls and casts throw.
 */
package rikka.appops;

import android.view.View;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ViewNameApplier implements Runnable {
    public final int size;
    public final ArrayList views;
    public final ArrayList transitionNames;
    public final ArrayList targetViews;
    public final ArrayList targetNames;

    public ViewNameApplier(int size, ArrayList views, ArrayList transitionNames,
                                   ArrayList targetViews, ArrayList targetNames)  {
        this.size = size;
        this.views = views;
        this.transitionNames = transitionNames;
        this.targetViews = targetViews;
        this.targetNames = targetNames;
    }

   @Override
   public final void run() {
        for(int i = 0; i < this.size; ++i) {
            View view = (View)this.views.get(i);
            String name = (String)this.transitionNames.get(i);
            WeakHashMap<View, ViewState> tagMap = ViewTags.tagMap;
            ViewTags.impl.setTransitionName(view, name);
            ViewTags.impl.setTransitionName((View)this.targetViews.get(i), (String)this.targetNames.get(i));
        }

    }
}

/*
 * Predicate over map entries whose value is a View: it yields whether the name that
 * ViewTags.Reader reads for that view is in the given collection.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;

import android.view.View;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public final class ViewNameFilter extends Lambda implements UnaryFunction {

    public final Collection<String> names;

    @Override
    public final Object invoke(Object it) {
        View view = (View) ((Map.Entry) it).getValue();
        WeakHashMap<View, ViewExtras> extras = ViewTags.viewExtras;
        String targetViewName = ViewTags.Reader.read(view);
        return ListUtils.contains(names, targetViewName);
    }

    /**
     * super(1) declares this lambda as taking one argument.
     */
    public ViewNameFilter(Collection<String> collection) {
        super(1);
        this.names = collection;
    }
}

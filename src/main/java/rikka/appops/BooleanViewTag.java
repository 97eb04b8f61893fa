/*
 * Ties a Boolean-typed view tag to ViewSupport.ViewTagAccessor for reads and writes, and counts
 * two values as changed whenever valuesEqual reports them unequal.
 */
package rikka.appops;

import android.view.View;

public final class BooleanViewTag extends ViewSupport.ViewTag {
    public BooleanViewTag(int id) {
        super(id, Boolean.class, 0, 28);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.ViewTagAccessor.get(view);
    }

    @Override
    public final void setValue(View view, Object valueBoolean) {
        ViewSupport.ViewTagAccessor.set(view, (Boolean) valueBoolean);
    }

    @Override
    public final boolean valuesDiffer(Object valueBoolean1, Object valueBoolean2) {
        return !ViewSupport.ViewTag.valuesEqual((Boolean) valueBoolean1, (Boolean) valueBoolean2);
    }
}

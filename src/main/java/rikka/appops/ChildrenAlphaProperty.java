/*
 * Gives animators a float "childrenAlpha" property on a ViewGroup. Reading returns the value last
 * stored in a view tag. Writing stores the value in that tag and applies it as the alpha of each
 * current child.
 */
package rikka.appops;

import android.util.Property;
import android.view.ViewGroup;

public final class ChildrenAlphaProperty
extends Property {
    public static final ChildrenAlphaProperty CHILDREN_ALPHA;

    static {
        CHILDREN_ALPHA = new ChildrenAlphaProperty();
    }

    public ChildrenAlphaProperty() {
        super(Float.class, "childrenAlpha");
    }

    @Override
    public final Object get(Object object) {
        Float f = (Float) ((ViewGroup) object).getTag(R.id.mtrl_internal_children_alpha_tag);
        object = f;
        // A group that was never set reports 1.0, fully opaque.
        if (f == null) {
            object = Float.valueOf(1.0f);
        }
        return object;
    }

    @Override
    public final void set(Object target, Object value) {
        ViewGroup viewGroup = (ViewGroup) target;
        float alpha = (Float) value;
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(alpha));
        int childCount = viewGroup.getChildCount();
        int i = 0;
        while (i < childCount) {
            // Only children present at this moment are updated; children added later keep their
            // own alpha.
            viewGroup.getChildAt(i).setAlpha(alpha);
            ++i;
        }
    }
}

/*
 * Binds a CharSequence to a view tag; values count as different only if their characters differ,
 * as TextUtils.equals compares them, whatever their types.
 */
package rikka.appops;

import android.text.TextUtils;
import android.view.View;

public final class CharSequenceTagCompat extends ViewTags.ViewTag {
    public CharSequenceTagCompat(int id) {
        super(id, CharSequence.class, 8, 28);
    }

    @Override
    public final boolean areDifferent(Object data, Object newData) {
        return !TextUtils.equals((CharSequence) data, (CharSequence) newData);
    }

    @Override
    public final Object getTagValue(View view) {
        return ViewTags.ViewTagAccessor.getCharSequence(view);
    }

    @Override
    public final void setTagValue(View view, Object tagValue) {
        ViewTags.ViewTagAccessor.setCharSequence(view, (CharSequence) tagValue);
    }
}

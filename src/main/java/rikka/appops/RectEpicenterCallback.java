/*
 * Reports a stored Rect as a transition's epicenter. A null or empty rect yields null, and the
 * rect is kept by reference, so changes to it show up on the next query.
 */
package rikka.appops;

import android.graphics.Rect;
import android.transition.Transition;

public final class RectEpicenterCallback extends Transition.EpicenterCallback {
    public final Rect rect;

    public RectEpicenterCallback(Rect rect) {
        this.rect = rect;
    }
    @Override
    public final Rect onGetEpicenter(Transition transition) {
        final Rect epicenter = this.rect;
        if (epicenter != null && !epicenter.isEmpty()) {
            return epicenter;
        }
        return null;
    }
}

/*
 * Preference that can show a label view, with text1 as its id, when flagged Pro in styled
 * attributes. The label's visibility is kept in a field, so it survives rebinding and is applied
 * whenever the view is bound or the value changes. A non-Pro preference always keeps the label
 * GONE.
 */
package rikka.appops.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;

import moe.shizuku.preference.Preference;
import moe.shizuku.preference.PreferenceViewHolder;

import rikka.appops.ProStatus;
import rikka.appops.R;
import rikka.appops.StyleableAttrs;

public class ProPreference extends Preference {

    private final boolean isPro;
    private View labelView;
    /**
     * -1 means not yet decided; the first updateVisibility call fills it from ProStatus.
     */
    private int visibility = -1;

    public ProPreference(Context context) {
        this(context, null);
    }

    public ProPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.proPreferenceStyle);
    }

    public ProPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_ProPreference);
    }

    public ProPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ProPreference, defStyleAttr, defStyleRes);
        isPro = a.getBoolean(0, false);
        a.recycle();
    }

    @SuppressLint("WrongConstant")
    private void updateVisibility() {
        // Non-Pro always forces GONE, overriding any value set before.
        if (!isPro) {
            visibility = View.GONE;
        }

        // Computed once: after this the stored value is reused, and a later ProStatus change does
        // not affect it until setProLabelVisibility is called.
        if (visibility == -1) {
            visibility = ProStatus.isUnlocked() ? View.GONE : View.VISIBLE;
        }

        // Before the first bind there is no view, so only the field is updated and
        // onBindViewHolder applies it later.
        if (labelView != null) {
            labelView.setVisibility(visibility);
        }
    }

    @ViewDebug.ExportedProperty(
            mapping = {
                    @ViewDebug.IntToString(from = View.VISIBLE, to = "VISIBLE"),
                    @ViewDebug.IntToString(from = View.INVISIBLE, to = "INVISIBLE"),
                    @ViewDebug.IntToString(from = View.GONE, to = "GONE")
            }
    )
    public void setProLabelVisibility(int visibility) {
        // A non-Pro preference may only be set to GONE; any other value throws.
        if (!isPro && visibility != View.GONE) {
            throw new IllegalArgumentException("Can't show Pro Label for a non-Pro preference " + 后方鱼雷接近());
        }

        this.visibility = visibility;
        updateVisibility();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        labelView = holder.findViewById(android.R.id.text1);
        updateVisibility();
    }
}

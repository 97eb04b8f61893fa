/*
 * Lazily creates one process-wide instance, links it to the shared DrawableManager and installs a
 * TintTable as that manager's inflate hooks, all under the class lock. Drawable lookups go through
 * that instance while holding its lock. Color-filter lookup and drawable tinting are static
 * helpers. tintDrawable turns a DrawableTint's list and mode into a PorterDuff color filter for a
 * given state.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Hands out drawables from the shared {@link DrawableManager} and applies tints to them.
 */
public final class TintManager {

    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    public static TintManager INSTANCE;

    public DrawableManager resourceManager;

    /**
     * The null check sits under the class lock, so the manager and hooks are set up once even if
     * several threads race here; later calls do nothing.
     */
    public static void initialize() {
        synchronized (TintManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new TintManager();

                INSTANCE.resourceManager = DrawableManager.getInstance();
                DrawableManager manager = INSTANCE.resourceManager;
                TintTable hooks = new TintTable();
                // The hooks field is written while holding the manager's own lock, not only the
                // class lock.
                synchronized (manager) {
                    manager.hooks = hooks;
                }
            }
        }
    }

    public static PorterDuffColorFilter getColorFilter(int color, PorterDuff.Mode mode) {
        synchronized (TintManager.class) {
            return DrawableManager.getPorterDuffColorFilter(color, mode);
        }
    }

    public static void tintDrawable(Drawable drawable, DrawableTint tint, int[] state) {
        PorterDuff.Mode defaultMode = DrawableManager.DEFAULT_MODE;
        final int[] originalState = drawable.getState();
        final int[] emptyState = StateSets.STATE_SET;
        // Only tint when mutate() hands back the same instance
        if (drawable.mutate() == drawable) {
            if (drawable instanceof LayerDrawable && drawable.isStateful()) {
                // Reset the state so the layers pick it up again
                drawable.setState(new int[0]);
                drawable.setState(originalState);
            }

            boolean hasTintList = tint.hasTintList;
            if (!hasTintList && !tint.hasTintMode) {
                // There's no tint at all here, so we'll clear the color filter (if one exists)
                drawable.clearColorFilter();
            } else {
                // With a mode but no list, tintList is null, so the filter passed below is null
                // and any existing filter is removed.
                ColorStateList tintList = hasTintList ? tint.tintList : null;
                PorterDuff.Mode tintMode = tint.hasTintMode
                        ? tint.tintMode
                        : DrawableManager.DEFAULT_MODE;
                // The color is the list's entry for the passed state, or 0 when no entry matches.
                drawable.setColorFilter(tintList != null && tintMode != null
                        ? DrawableManager.getPorterDuffColorFilter(tintList.getColorForState(state, 0), tintMode)
                        : null);
            }
        }
    }

    public static TintManager get() {
        synchronized (TintManager.class) {
            // initialize takes the class lock again on this thread, which Java allows because
            // monitors are reentrant.
            if (INSTANCE == null) {
                initialize();
            }
            return INSTANCE;
        }
    }

    public final Drawable getDrawable(Context context, int i) {
        synchronized (this) {
            // Locks on the instance so that concurrent lookups reach the manager one at a time.
            return resourceManager.getDrawable(context, i);
        }
    }
}

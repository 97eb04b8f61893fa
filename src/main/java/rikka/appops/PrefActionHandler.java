package rikka.appops;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import rikka.preference.SimpleMenuPreference;

/**
 * Each callback casts target to its own type: app card holder, menu preference, settings host,
 * fast scroller or overlay settings fragment. A handler only works for the callbacks matching what
 * it was built with.
 */
public final class PrefActionHandler implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, SimpleMenuPopup.OnItemSelectedListener {

    public final int type;
    public final Object target;

    public PrefActionHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    // Type 1 launches the held app entry; any other type forwards a click to the target view.
    public void dispatch(Object event) {
        switch (type) {
            case 1: {
                // For type 1, event must be LauncherApps and holder.item a LaunchTarget, or the
                // casts throw ClassCastException.
                BindingHolder holder = (AppCardHolder) target;
                LauncherApps launcherApps = (LauncherApps) event;
                LaunchTarget launchTarget = (LaunchTarget) holder.item;
                LauncherHelper.launch(launcherApps, launchTarget.component, launchTarget.user);
                break;
            }
            default: {
                ((View.OnClickListener) event).onClick((View) target);
                break;
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        SimpleMenuPreference.不可以((SimpleMenuPreference) target, position);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        androidx.fragment.app.d fragment = (SettingsHost) target;
        // Non-Integer values are not applied, but true is still returned, so the preference keeps
        // them.
        if (newValue instanceof Integer) {
            int current = AppSettings.getPreferences().getInt("night_mode", -1);
            // An unchanged mode is skipped so the activity is not recreated for nothing. A missing
            // stored value reads as -1.
            if (current != ((Number) newValue).intValue()) {
                int nightMode = ((Number) newValue).intValue();
                // The mode is applied before recreate() so the new activity instance starts in it.
                AppCompatDelegate.setDefaultNightMode(nightMode);
                AppSettings.getPreferences().edit().putInt("night_mode", nightMode).apply();
                Activity activity = fragment.没收尾巴球();
                // With no activity, only the default mode and the stored value change.
                if (activity != null) {
                    activity.recreate();
                }
            }
        }
        return true;
    }

    /**
     * Returns true only while a drag is active, so the caller consumes just those events. Always
     * false when the scroller is disabled.
     */
    public boolean handleTouch(Object o) {
        FastScroller scroller = (FastScroller) target;
        MotionEvent event = (MotionEvent) o;
        boolean handled = false;
        if (scroller.enabled) {
            float x = event.getX();
            float y = event.getY();
            Rect insets = scroller.getInsets();
            int action = event.getAction();
            View thumb = scroller.thumbView;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        boolean wasDragging = scroller.dragging;
                        FastScroller.ScrollTarget scrollTarget = scroller.scrollTarget;
                        View view = scroller.view;
                        int thumbHeight = scroller.thumbHeight;
                        // Start dragging once the touch that began on the track moves past the slop
                        if (!wasDragging && scroller.isPointInside(scroller.trackView, scroller.downX,
                                scroller.downY) && Math.abs(y - scroller.downY) > scroller.touchSlop) {
                            // A drag that starts on the thumb keeps its offset and counts from the
                            // last y, so the thumb does not jump. Elsewhere on the track, the
                            // thumb is centred under the finger.
                            if (scroller.isPointInside(thumb, scroller.downX, scroller.downY)) {
                                scroller.dragStartY = scroller.lastY;
                                scroller.dragStartOffset = scroller.thumbOffset;
                            } else {
                                scroller.dragStartY = y;
                                // Example: y=500, insets.top=20, thumbHeight=60 gives offset
                                // 500-20-30 = 450.
                                int offset = scroller.dragStartOffset = (int) (y - insets.top - thumbHeight / 2.0F);
                                Rect padding = scroller.getInsets();
                                int range = view.getHeight() - padding.top - padding.bottom - thumbHeight;
                                int clamped = NumberUtils.clamp(offset, 0, range);
                                // The long product avoids int overflow. Example: range 1000,
                                // clamped 450, content minus view height 9000 gives
                                // scrollTo(4050).
                                scrollTarget.scrollTo((int) ((long) (scrollTarget.getContentHeight() - view.getHeight()) * clamped / range));
                            }
                            scroller.setDragging(true);
                        }
                        if (scroller.dragging) {
                            int offset = scroller.dragStartOffset + (int) (y - scroller.dragStartY);
                            Rect padding = scroller.getInsets();
                            int range = view.getHeight() - padding.top - padding.bottom - thumbHeight;
                            int clamped = NumberUtils.clamp(offset, 0, range);
                            scrollTarget.scrollTo((int) ((long) (scrollTarget.getContentHeight() - view.getHeight()) * clamped / range));
                        }
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        scroller.setDragging(false);
                    }
                } else {
                    scroller.setDragging(false);
                }
            } else {
                scroller.downX = x;
                scroller.downY = y;
                // Only a visible thumb (alpha > 0) starts a drag on touch down.
                if (thumb.getAlpha() > 0.0F && scroller.isPointInside(thumb, x, y)) {
                    scroller.dragStartY = y;
                    scroller.dragStartOffset = scroller.thumbOffset;
                    scroller.setDragging(true);
                }
            }
            // lastY is kept on every event because it becomes the drag origin once the slop is
            // passed on the thumb.
            scroller.lastY = y;
            handled = scroller.dragging;
        }
        return handled;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        androidx.fragment.app.d fragment = (ClipboardMonitorSettingsFragment) target;
        // Opens this package's overlay permission screen. The result returns with request code
        // 10000.
        fragment.r(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + fragment.j().getPackageName())), 10000);
        return true;
    }

}

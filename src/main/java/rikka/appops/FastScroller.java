/*
 * Draws a fast-scroll track, thumb and overlay view in a container's ViewGroupOverlay and ties
 * them to a ScrollHost. The constructor measures the drawables, adds the views, starts the hide
 * timer and registers its listeners with the host. updateOffsets maps the scroll offset to
 * thumbOffset, the hit tests widen small targets to minTouchSize, and setDragging toggles pressed
 * state, the hide timer and the overlay fade.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.FrameLayout;

public final class FastScroller {
    public final ViewGroup container;
    public final ScrollHost delegate;
    public final Rect padding;
    public final View trackView;
    public final View thumbView;
    public final OverlayView overlayView;
    public final DragCallback listener;

    public final int trackWidth;
    public final int thumbWidth;
    public final int thumbHeight;
    /**
     * Smallest hit span in pixels; isPositionInRange widens shorter track or thumb spans to this.
     */
    public final int minTouchSize;
    public final int touchSlop;

    public int thumbOffset;

    // Touch state
    public float touchOffset;
    public float downX;
    public float downY;
    public float lastY;
    public boolean dragging;
    public boolean visible;

    public final HideRunnable hideRunnable = new HideRunnable(6, this);

    public final Rect paddingRect = new Rect();

    public int pendingOffset;

    public FastScroller(
            ViewGroup container, ScrollHost delegate, Drawable trackDrawable, Drawable thumbDrawable,
            Consumer2 overlayConfig,
            ViewFadeHelper listener) {
        minTouchSize = container.getResources()
                .getDimensionPixelSize(R.dimen.afs_min_touch_target_size);

        final Context context = container.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.container = container;
        this.delegate = delegate;
        this.padding = null;
        this.listener = listener;

        // Drawables without an intrinsic size report -1, which is rejected here because the track
        // and thumb sizes come from these values.
        int trackIntrinsicWidth = trackDrawable.getIntrinsicWidth();
        if (trackIntrinsicWidth < 0) {
            throw new IllegalArgumentException("trackDrawable.getIntrinsicWidth() < 0");
        }
        trackWidth = trackIntrinsicWidth;

        int thumbIntrinsicWidth = thumbDrawable.getIntrinsicWidth();
        if (thumbIntrinsicWidth < 0) {
            throw new IllegalArgumentException("thumbDrawable.getIntrinsicWidth() < 0");
        }
        thumbWidth = thumbIntrinsicWidth;

        int thumbIntrinsicHeight = thumbDrawable.getIntrinsicHeight();
        if (thumbIntrinsicHeight < 0) {
            throw new IllegalArgumentException("thumbDrawable.getIntrinsicHeight() < 0");
        }
        thumbHeight = thumbIntrinsicHeight;

        trackView = new View(context);
        trackView.setBackground(trackDrawable);

        thumbView = new View(context);
        thumbView.setBackground(thumbDrawable);

        overlayView = new OverlayView(context, null);
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        overlayConfig.accept(overlayView);

        final ViewGroupOverlay overlay = container.getOverlay();
        overlay.add(trackView);
        overlay.add(thumbView);
        overlay.add(overlayView);

        // The hide timer runs from the start, and the overlay stays transparent until
        // setDragging(true) fades it in.
        scheduleHide();
        overlayView.setAlpha(0);

        delegate.addScrollListener(new ScrollListener(6, this));
        delegate.addDragListener(new DragListener(6, this));
        delegate.addTouchListener(new TouchListener(0, this));
    }

    public final void updateOffsets() {
        ScrollHost delegate = this.delegate;
        int scrollRange = delegate.getScrollRange();
        final View view = container;
        // Content height beyond the visible area; at zero or below everything fits, visible turns
        // false and thumbOffset is 0.
        int scrollExtent = scrollRange - view.getHeight();
        int offset = 0;

        // Example: height 1000, no padding, thumb 100 and range 3000 give extent 2000, so scroll
        // offset 1000 maps to 900 × 1000 / 2000 = 450; the long cast keeps the product from
        // overflowing int.
        if (visible = scrollExtent > 0) {
            final Rect padding = this.getPaddingRect();
            // Map the scroll offset onto the track space left for the thumb.
            offset = (int) ((long) (view.getHeight() - padding.top - padding.bottom - thumbHeight)
                    * delegate.getScrollOffset() / scrollExtent);
        }
        thumbOffset = offset;
    }

    /**
     * Adds the container's scroll so positions relative to the visible area stay put as it
     * scrolls; isPointOnView subtracts the same shift.
     */
    public final void layoutView(View view, int left, int top, int right, int bottom) {
        final ViewGroup group = container;
        int scrollX = group.getScrollX();
        int scrollY = group.getScrollY();
        view.layout(left + scrollX, top + scrollY, right + scrollX, bottom + scrollY);
    }

    /**
     * Tests the half-open range [start, end), first widening any range shorter than minTouchSize.
     */
    public final boolean isPositionInRange(float position, int start, int end, int max) {
        final int minSize = minTouchSize;
        final int realSize = end - start;
        if (realSize >= minSize) {
            return position >= start && position < end;
        }
        // Grow the range around its centre to the minimum touch size, kept inside [0, max].
        int newStart = start - ((minSize - realSize) / 2);
        if (newStart < 0) {
            newStart = 0;
        }
        // Example: minTouchSize 48 and range 100..120 give 86..134; with max 120 the range is
        // pushed back to 72..120.
        int newEnd = newStart + minSize;
        if (newEnd > max) {
            newStart = max - minSize;
            if (newStart < 0) {
                newStart = 0;
            }
            newEnd = max;
        }
        return position >= newStart && position < newEnd;
    }

    /**
     * Removing the pending runnable first makes each call restart the 1500 ms delay instead of
     * queuing another hide.
     */
    public final void scheduleHide() {
        container.removeCallbacks(hideRunnable);
        // fails when no listener was given
        listener.getClass();
        container.postDelayed(hideRunnable, 1500);
    }

    public final void setDragging(boolean dragging) {
        if (this.dragging == dragging) {
            return;
        }
        this.dragging = dragging;

        if (dragging) {
            // Stops ancestors from intercepting the rest of the gesture once a drag starts.
            container.getParent().requestDisallowInterceptTouchEvent(true);
        }
        trackView.setPressed(this.dragging);
        thumbView.setPressed(this.dragging);

        if (this.dragging) {
            container.removeCallbacks(hideRunnable);
            // The constructor only accepts a ViewFadeHelper, so this cast holds; its overlayShown
            // flag stops a shown overlay from fading in again.
            ViewFadeHelper helper = (ViewFadeHelper) listener;
            helper.showViews(trackView, thumbView);

            if (!helper.overlayShown) {
                helper.overlayShown = true;
                overlayView.animate().alpha(1.0F).setDuration(150L).start();
            }
        } else {
            // Ending a drag restarts the hide timer and fades a shown overlay out over 200 ms.
            scheduleHide();
            ViewFadeHelper helper = (ViewFadeHelper) listener;

            if (helper.overlayShown) {
                helper.overlayShown = false;
                overlayView.animate().alpha(0.0F).setDuration(200L).start();
            }
        }
    }

    /**
     * Hit-tests in visible coordinates: the view's bounds minus container scroll, each axis
     * widened to minTouchSize within the container's width or height.
     */
    public final boolean isPointOnView(View view, float dx, float dy) {
        ViewGroup group = container;
        int scrollX = group.getScrollX();
        int scrollY = group.getScrollY();
        return isPositionInRange(dx, view.getLeft() - scrollX, view.getRight() - scrollX, group.getWidth())
               &&
               isPositionInRange(dy, view.getTop() - scrollY, view.getBottom() - scrollY, group.getHeight());
    }

    /**
     * Returns the shared paddingRect, which is overwritten on each call; with padding null it
     * copies the container's padding.
     */
    public final Rect getPaddingRect() {
        Rect offset = this.paddingRect;
        Rect padding = this.padding;

        if (padding != null) {
            offset.set(padding);
        } else {
            ViewGroup container = this.container;
            offset.set(
                    container.getPaddingLeft(),
                    container.getPaddingTop(),
                    container.getPaddingRight(),
                    container.getPaddingBottom()
            );
        }
        return offset;
    }

    /**
     * Scroll source the scroller reads and drives; updateOffsets compares getScrollRange with the
     * container height, so both use the same units.
     */
    public interface ScrollHost {
        default CharSequence getSectionText() {
            return null;
        }

        int getScrollRange();

        int getScrollOffset();

        void addScrollListener(ScrollListener listener);

        void setScrollOffset(int offset);

        void addDragListener(DragListener listener);

        void addTouchListener(TouchListener listener);
    }

    public interface DragCallback {
    }
}

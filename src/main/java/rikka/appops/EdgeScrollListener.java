/*
 * Scrolls a ListView automatically while a touch is held near its edges. onTouch turns each down
 * or move event into a signed speed for each axis, based on how deep the pointer sits inside an
 * edge band. When the list can move, it arms a ScrollRunnable that starts at once or after the tap
 * timeout. The runnable ramps the speed through ScrollState, scrolls the list vertically by
 * elapsed time multiplied by the speed, and reposts itself every animation frame. It stops when
 * the list can no longer scroll or when the ramp-down that follows an up or cancel has finished.
 * canScroll and the runnable cast this to ListViewHolder, so a subclass that is not one fails with
 * ClassCastException.
 */
package rikka.appops;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

public abstract class EdgeScrollListener implements View.OnTouchListener {
            public final View view;
            /**
             * Created the first time a scroll is armed and reused for every later gesture.
             */
            public ScrollRunnable scrollRunnable;
            /**
             * True from the moment a scroll is armed until the runnable stops. While it is set,
             * onTouch cannot start a second runnable.
             */
            public boolean scrolling;
            /**
             * Set when a scroll is armed and cleared by the runnable's first run, which stamps the
             * start time. An up or cancel before that run simply stops scrolling, with no
             * ramp-down.
             */
            public boolean startPending;
            public boolean scrollStarted;
            /**
             * Set on every down event, so the runnable sends exactly one ACTION_CANCEL to the view
             * before the first scroll of that gesture.
             */
            public boolean needsCancel;
            public final ScrollState scrollState = new ScrollState();
            public final AccelerateInterpolator interpolator = new AccelerateInterpolator();
            /**
             * Defaults to false, so onTouch ignores every event until it is set.
             */
            public boolean enabled;
            /**
             * Types 0 and 1 measure a band lying inside the view's edges. Type 1 also keeps full
             * strength once the pointer has left the view while a scroll is running. Type 2 counts
             * only the distance outside the view.
             */
            public int edgeType;
            /**
             * Size of the edge band as a fraction of the view's size, with index 0 for x and index
             * 1 for y, the same as the other per-axis arrays.
             */
            public final float[] edgeRatio = new float[2];
            /**
             * Upper limit in pixels on the width of the edge band for each axis; it is unbounded
             * by default.
             */
            public final float[] maxScroll = {Float.MAX_VALUE, Float.MAX_VALUE};
            /**
             * Speed at full edge depth for each pixel of view size, giving pixels per millisecond;
             * a 1000 px tall view at 0.001 gives a base speed of 1 px/ms.
             */
            public final float[] scrollFactor = new float[2];
            /**
             * Wait in milliseconds before the first scroll. A tap near an edge that lifts within
             * this time makes finishScroll clear scrolling first, so the runnable returns without
             * scrolling.
             */
            public int delay;
            public static final int tapTimeout = ViewConfiguration.getTapTimeout();
            public final float[] minVelocity = new float[2];
            public final float[] maxVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};

            public EdgeScrollListener(View view) {
                this.view = view;
                // Velocity bounds in pixels per millisecond, scaled by display density
                float density = Resources.getSystem().getDisplayMetrics().density;
                // Speeds are rounded to whole pixels per second and then turned into pixels per
                // millisecond. At density 2 the maximum is 3150/1000 = 3.15 px/ms and the minimum
                // is 630/1000 = 0.63 px/ms.
                float maxVelocityValue = (int) (1575.0f * density + 0.5f) / 1000.0f;
                maxVelocity[0] = maxVelocityValue;
                maxVelocity[1] = maxVelocityValue;
                float minVelocityValue = (int) (density * 315.0f + 0.5f) / 1000.0f;
                minVelocity[0] = minVelocityValue;
                minVelocity[1] = minVelocityValue;
                edgeType = 1;
                maxScroll[0] = Float.MAX_VALUE;
                maxScroll[1] = Float.MAX_VALUE;
                edgeRatio[0] = 0.2f;
                edgeRatio[1] = 0.2f;
                scrollFactor[0] = 0.001f;
                scrollFactor[1] = 0.001f;
                delay = tapTimeout;
                // The speed ramps up over 500 ms, and the ramp-down is capped at 500 ms through
                // maxDuration.
                scrollState.activeDuration = 500;
                scrollState.maxDuration = 500;
            }

            /**
             * Checks max before min. A NaN value makes both comparisons false, so NaN is returned
             * unchanged.
             */
            public static float clamp(float value, float min, float max) {
                if (value > max) {
                    return max;
                } else {
                    return value < min ? min : value;
                }
            }

            /**
             * Called on up or cancel. Before the runnable's first run there is nothing to ramp
             * down, so it only clears scrolling. Otherwise it records the decay, which interpolate
             * then follows and which the runnable treats as its end time.
             */
            public final void finishScroll() {
                if (startPending) {
                    scrolling = false;
                } else {
                    // Begin ramping down from the current ramp value
                    ScrollState scrollState = this.scrollState;
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    // The decay lasts as long as the scroll has run, capped at maxDuration: 300 ms
                    // elapsed gives 300, 900 ms gives 500, and a negative gap gives 0.
                    int elapsed = (int) (now - scrollState.startTime);
                    int duration = 0;
                    if (elapsed > scrollState.maxDuration) {
                        duration = scrollState.maxDuration;
                    } else if (elapsed >= 0) {
                        duration = elapsed;
                    }
                    scrollState.decayDuration = duration;
                    // blend stores the ramp value at this instant. From now on, interpolate rises
                    // from 1 − blend to 1 over decayDuration.
                    scrollState.blend = scrollState.interpolate(now);
                    scrollState.stopTime = now;
                }
            }

            /**
             * Returns how deep a point is inside the edge band, from 1 at the edge down to 0 at
             * edgeSize; with edgeSize 200, a distance of 50 gives 0.75. A zero band, or a distance
             * at or beyond edgeSize, gives 0.
             */
            public final float edgeFraction(float distance, float edgeSize) {
                if (edgeSize != 0.0f) {
                    switch (edgeType) {
                        case 0:
                        case 1:
                            if (distance < edgeSize) {
                                if (distance >= 0.0f) {
                                    return 1.0f - (distance / edgeSize);
                                }
                                // A negative distance means the point is outside the view. Type 1
                                // then keeps full strength, but only while a scroll is already
                                // running.
                                if (!scrolling || edgeType != 1) {
                                    return 0.0f;
                                }
                                return 1.0f;
                            }
                            break;
                        case 2:
                            if (distance < 0.0f) {
                                // Type 2 grows with the distance past the edge and is not capped
                                // here: 100 px outside a 200 px band gives 0.5.
                                return distance / (-edgeSize);
                            }
                            break;
                    }
                }
                return 0.0f;
            }

            /**
             * Returns a signed speed along one axis in px/ms. The strength at the near edge is
             * subtracted from the strength at the far edge, so points near the start give negative
             * values and points near the end give positive ones. For example, with a bound of 1000
             * the band is 200; a point at 950 gives 0.75, which the accelerate interpolator turns
             * into 0.5625, which times a base of 1 gives 0.5625; at density 2 that is raised to
             * the 0.63 minimum.
             */
            public final float computeScrollDelta(float point, float bound, float boxSize, int type) {
                float edgeWidth = clamp(edgeRatio[type] * bound, 0.0f, maxScroll[type]);
                float before = edgeFraction(point, edgeWidth);
                float value = edgeFraction(bound - point, edgeWidth) - before;
                float v = 0;
                if (value < 0) {
                    v = clamp(-interpolator.getInterpolation(-value), -1.0f, 1.0f);
                } else if (value > 0) {
                    v = clamp(interpolator.getInterpolation(value), -1.0f, 1.0f);
                }
                // Returning early keeps a zero strength at zero speed; otherwise the clamp would
                // lift it to minVelocity.
                if (v == 0) {
                    return 0;
                }
                float factor = scrollFactor[type];
                float min = minVelocity[type];
                float max = maxVelocity[type];
                float base = factor * boxSize;
                if (v > 0) {
                    return clamp(v * base, min, max);
                } else {
                    return -clamp(-v * base, min, max);
                }
            }

            public final boolean canScroll() {
                // Only the sign of relativeY is checked against the list. A zero relativeY gives
                // 0/0 = NaN, which the int cast turns into 0, so an idle axis reports that no
                // scroll is possible. An empty list also returns false.
                int verticalDirection = (int) (scrollState.relativeY / Math.abs(scrollState.relativeY));
                int horizontalDirection = (int) (scrollState.relativeX /
                        Math.abs(scrollState.relativeX));
                boolean container = false;
                if (verticalDirection != 0) {
                    ListView listView = ((ListViewHolder) this).listView;
                    int count = listView.getCount();
                    if (count != 0) {
                        int childCount = listView.getChildCount();
                        int firstVisiblePosition = listView.getFirstVisiblePosition();
                        // Downward needs more items after the visible ones, or a last child that
                        // reaches below the list's height. Upward needs a first visible position
                        // above 0, or a first child whose top is above 0.
                        if (verticalDirection > 0
                                ? firstVisiblePosition + childCount < count
                                || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()
                                : verticalDirection < 0 && (firstVisiblePosition > 0 || listView.getChildAt(0).getTop() < 0)) {
                            container = true;
                        }
                    }
                }
                return container;
            }

            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                if (!enabled) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture re-arms the single cancel and makes its first scroll wait
                        // for the delay again.
                        needsCancel = true;
                        scrollStarted = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Up and cancel only start the ramp-down; the stored speeds are left as
                        // they are.
                        finishScroll();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        return false;
                }
                ScrollState scrollState = this.scrollState;
                // The touched view gives the coordinate frame and edge size, while the width and
                // height of this.view scale the speed.
                scrollState.relativeX = computeScrollDelta(event.getX(), view.getWidth(), this.view.getWidth(), 0);
                scrollState.relativeY = computeScrollDelta(event.getY(), view.getHeight(), this.view.getHeight(), 1);
                // Nothing new is armed while a runnable is still live.
                if (!scrolling && canScroll()) {
                    if (scrollRunnable == null) {
                        scrollRunnable = new ScrollRunnable();
                    }
                    scrolling = true;
                    startPending = true;

                    // Once a scroll has started during this gesture, a later re-arm, for example
                    // after the list reached its end and can move again, runs at once with no
                    // delay.
                    if (scrollStarted || delay <= 0) {
                        scrollRunnable.run();
                    } else {
                        ViewTags.COMPAT.postOnAnimationDelayed(this.view, scrollRunnable, delay);
                    }
                    scrollStarted = true;
                }
                return false;
            }


            /**
             * Timing of the speed ramp, shared by finishScroll and the runnable. A startTime of
             * Long.MIN_VALUE and a stopTime of -1 mean the ramp has not started and has not been
             * stopped.
             */
            public static final class ScrollState {
                public long startTime = Long.MIN_VALUE;
                public long stopTime = -1;
                public float blend;
                public int activeDuration;
                public int decayDuration;
                public int maxDuration;
                public long lastTime = 0;
                public float relativeX;
                public float relativeY;

                /**
                 * Returns 0 before the start. While active, it rises linearly to 0.5 over
                 * activeDuration, so 250 ms into a 500 ms ramp gives 0.25. After stopTime, it
                 * follows the decay set up by finishScroll.
                 */
                public final float interpolate(long time) {
                    if (time < startTime) {
                        return 0.0f;
                    } else if (stopTime < 0 || time < stopTime) {
                        return clamp((float) (time - startTime) / (float) activeDuration, 0.0f, 1.0f) * 0.5f;
                    } else {
                        return clamp((float) (time - stopTime) / (float) decayDuration, 0.0f, 1.0f) * blend + (1.0f - blend);
                    }
                }

            }

            /**
             * Runs once per animation frame while scrolling is true, and reposts itself until the
             * decay ends or the list can no longer move.
             */
            public final class ScrollRunnable implements Runnable {
                @Override
                public final void run() {
                    if (!scrolling) {
                        return;
                    }

                    ScrollState scrollState = EdgeScrollListener.this.scrollState;
                    // The first run stamps startTime and lastTime. The delta further down needs
                    // lastTime to be non-zero and throws otherwise.
                    if (startPending) {
                        startPending = false;
                        scrollState.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollState.stopTime = -1;
                        scrollState.lastTime = scrollState.startTime;
                        scrollState.blend = 0.5f;
                    }

                    // A stopTime above 0 means finishScroll has run, so scrolling continues only
                    // until stopTime + decayDuration has passed, and only while canScroll still
                    // holds.
                    if (!(scrollState.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollState.stopTime + (long) scrollState.decayDuration) && canScroll()) {
                        if (needsCancel) {
                            needsCancel = false;
                            long now = SystemClock.uptimeMillis();
                            // A synthetic ACTION_CANCEL at (0, 0) ends the view's own handling of
                            // the touch before the list starts to move.
                            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                            view.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        ScrollState scrollState1 = scrollState;
                        if (scrollState1.lastTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long passed = AnimationUtils.currentAnimationTimeMillis();
                        float s = scrollState1.interpolate(passed);
                        long delta = passed - scrollState1.lastTime;
                        scrollState1.lastTime = passed;
                        // 4s − 4s² peaks at 1 when s is 0.5 and is 0 when s is 0 or 1. Speed
                        // therefore grows over the ramp, peaks when the ramp completes, and fades
                        // to 0 by the end of the decay.
                        float dt = s * 4.0f + -4.0f * s * s;
                        // Only the vertical speed is applied. With dt 1, a 16 ms frame and
                        // relativeY 0.63, the result is (int) 10.08 = 10 px; any fraction is
                        // truncated toward zero.
                        int v = (int) (dt * (float) delta * scrollState1.relativeY);
                        ListViewScrollUtils.scrollListBy(((ListViewHolder) EdgeScrollListener.this).listView, v);
                        // Reposting keeps the loop running; it ends only through the else branch.
                        ViewTags.COMPAT.postOnAnimation(view, this);
                    } else {
                        // Clearing scrolling lets the next move event arm a fresh scroll.
                        scrolling = false;
                    }


                }
            }
        }

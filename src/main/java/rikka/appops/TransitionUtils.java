/*
 * Runs delayed transitions on a view's subtree. beginDelayedTransition marks the root as pending,
 * pauses transitions already running on it, captures start values, and attaches a
 * DelayedTransitionListener. On the next pre-draw the listener captures end values, pairs start
 * and end values view by view, drops or cancels conflicting animators in the same window, and
 * starts the new animators. If the root detaches first, the listener undoes the pending state
 * instead. Both paths share the pending-root list and a per-thread, weakly held map from each root
 * to its running transitions.
 */
package rikka.appops;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowId;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class TransitionUtils {

    /**
     * Used when a caller passes null. It is cloned before use, so this shared instance never holds
     * captured values.
     */
    public static final AutoTransition defaultTransition = new AutoTransition();
    /**
     * Each thread gets its own map. The map is held only weakly, so it can be collected, and
     * getRunningTransitions then builds a fresh empty one.
     */
    public static final ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<AnimationHost>>>> pendingTransitions = new ThreadLocal<>();
    /**
     * Holds roots between beginDelayedTransition and their pre-draw or detach. It is consulted by
     * begin and emptied by both listener callbacks.
     */
    public static final ArrayList<ViewGroup> activeRoots = new ArrayList<>();

    /**
     * Returns this thread's map when it is still reachable. Otherwise it stores a new empty map
     * and returns that.
     */
    public static ArrayMap<ViewGroup, ArrayList<AnimationHost>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<AnimationHost>>> runningTransitions = pendingTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<AnimationHost>> transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<AnimationHost>> created = new ArrayMap<>();
        pendingTransitions.set(new WeakReference<>(created));
        return created;
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, AnimationHost transition) {
        // A second call on a root that is still pending is ignored, so its changes are animated by
        // the first call's transition.
        if (activeRoots.contains(sceneRoot)) {
            return;
        }
        WeakHashMap<View, ViewPropertyAnimation> propertyAnimators = ViewTags.propertyAnimators;
        // Roots that have not been laid out get no transition and are not marked pending.
        if (!sceneRoot.isLaidOut()) {
            return;
        }
        // The root is marked pending only after the laid-out check, so a root that is skipped
        // never blocks later calls.
        activeRoots.add(sceneRoot);
        if (transition == null) {
            transition = defaultTransition;
        }
        // Cloning gives each root its own copy to capture into. Two roots using the default
        // therefore never share values.
        transition = transition.clone();

        ViewGroup rootParent = sceneRoot;

        // Running transitions on this root are paused so their current animated state becomes the
        // start values. onPreDraw resumes them after capturing end values, or the detach path
        // resumes them.
        ArrayList<AnimationHost> runningTransitions = getRunningTransitions().getOrDefault(sceneRoot, null);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (AnimationHost runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        final AnimationHost finalTransition = transition;
        if (finalTransition != null) {
            // Captures with true here, before the layout change. onPreDraw captures with false
            // after the change.
            finalTransition.captureValues(rootParent, true);
        }

        // A current scene on the root is not supported
        int currentSceneId = androidx.transition.R.id.transition_current_scene;
        if ((TransitionTag) rootParent.getTag(currentSceneId) != null) {
            throw null;
        }
        // Clears the current-scene tag, so the root carries no scene once the transition is set
        // up.
        rootParent.setTag(currentSceneId, null);

        if (finalTransition != null) {

            // One object listens for both pre-draw and detach. Each callback removes both
            // registrations first, so only one of them does its work.
            DelayedTransitionListener transitionListener =
                    new DelayedTransitionListener(rootParent, finalTransition);
            rootParent.addOnAttachStateChangeListener(transitionListener);
            rootParent.getViewTreeObserver().addOnPreDrawListener(transitionListener);
        }
    }

    public static final class DelayedTransitionListener implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        /**
         * The cloned transition that belongs only to this root.
         */
        public final AnimationHost transition;
        public final ViewGroup sceneRoot;

        public DelayedTransitionListener(ViewGroup sceneRoot, AnimationHost transition) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        @Override
        public final void onViewAttachedToWindow(View view) {
        }

        @Override
        public final void onViewDetachedFromWindow(View view) {
            // Detach before the next draw: the listener unregisters and unmarks the root, resumes
            // the transitions paused in begin, and discards the captured values without animating.
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);

            activeRoots.remove(sceneRoot);
            final ArrayMap<ViewGroup, ArrayList<AnimationHost>>
                    runningTransitions = getRunningTransitions();
            ArrayList<AnimationHost> currentTransitions = runningTransitions.getOrDefault(sceneRoot, null);

            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (AnimationHost currentTransition : currentTransitions) {
                    currentTransition.resume(sceneRoot);
                }
            }
            transition.clearValues(true);
        }

        @Override
        public final boolean onPreDraw() {
            // Unregistering first makes the listener run once. Returning true at the end lets the
            // frame draw.
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);

            // Don't start the transition if the root is no longer pending.
            if (!activeRoots.remove(sceneRoot)) {
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<AnimationHost>>
                    runningTransitions = getRunningTransitions();
            // The map is fetched into a local, and the end listener below captures it. The removal
            // at end of animation therefore reaches this root's list even if the thread-local map
            // is replaced later.
            ArrayList<AnimationHost> currentTransitions = runningTransitions.getOrDefault(sceneRoot, null);
            ArrayList<AnimationHost> previousRunningTransitions = null;
            // The earlier transitions are copied before this one is added, so exactly the
            // transitions paused in begin are resumed below.
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(transition);
            // When the animation ends, the transition leaves the root's running list and
            // unregisters its own listener.
            transition.addListener(new EmptyStateListener() {
                @Override
                public final void onTransitionEnd(AnimationHost transition) {
                    ArrayList<AnimationHost> currentTransitions;
                    currentTransitions = runningTransitions.getOrDefault(sceneRoot, null);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);
                }
            });
            // End values are captured while the earlier transitions are still paused. Only after
            // that are those transitions resumed.
            transition.captureValues(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (AnimationHost previousTransition : previousRunningTransitions) {
                    previousTransition.resume(sceneRoot);
                }
            }

            // Pair up the captured start and end values
            transition.startValuesList = new ArrayList<>();
            // The two lists stay parallel: entry i of each describes the same view, and null marks
            // a missing side. Working copies of the per-view maps ensure that each view is paired
            // at most once.
            transition.endValuesList = new ArrayList<>();
            CapturedValues startMaps = transition.startValues;
            CapturedValues endMaps = transition.endValues;
            SimpleArrayMap unmatchedStart = new ArrayMap<>(startMaps.viewValues);
            SimpleArrayMap unmatchedEnd = new ArrayMap<>(endMaps.viewValues);
            // matchOrder gives the pairing strategies in priority order. Values other than 1 to 4
            // are ignored. For example, with {3, 1}, a view replaced by a new instance with the
            // same id is paired by id first, and instance matching then handles only views present
            // in both captures.
            for (int i = 0; i < transition.matchOrder.length; i++) {
                int match = transition.matchOrder[i];
                if (match == 1) {
                    // match by view instance
                    int index = unmatchedStart.mSize;
                    // Iterates downwards because removeAt shifts the entries that follow. Counting
                    // down keeps the indices of the unvisited entries valid.
                    while (--index >= 0) {
                        View view = (View) unmatchedStart.keyAt(index);
                        if (view != null && transition.isValidTarget(view)) {
                            ViewValues end = (ViewValues) unmatchedEnd.remove(view);
                            if (end != null && transition.isValidTarget(end.view)) {
                                ViewValues start = (ViewValues) unmatchedStart.removeAt(index);
                                transition.startValuesList.add(start);
                                transition.endValuesList.add(end);
                            }
                        }
                    }
                } else if (match == 2) {
                    // match by name
                    SimpleArrayMap startNames = startMaps.nameValues;
                    int count = startNames.mSize;
                    for (int j = 0; j < count; j++) {
                        View startView = (View) startNames.valueAt(j);
                        if (startView != null && transition.isValidTarget(startView)) {
                            Object name = startNames.keyAt(j);
                            View endView = endMaps.nameValues.getOrDefault(name, null);
                            if (endView != null && transition.isValidTarget(endView)) {
                                // Pairs are formed only when both views are still unmatched, so a
                                // view already taken by an earlier strategy is not paired again.
                                ViewValues start = (ViewValues) unmatchedStart.getOrDefault(startView, null);
                                ViewValues end = (ViewValues) unmatchedEnd.getOrDefault(endView, null);
                                if (start != null && end != null) {
                                    transition.startValuesList.add(start);
                                    transition.endValuesList.add(end);
                                    unmatchedStart.remove(startView);
                                    unmatchedEnd.remove(endView);
                                }
                            }
                        }
                    }
                } else if (match == 3) {
                    // match by view id
                    SparseArray<View> startIds = startMaps.idValues;
                    SparseArray<View> endIds = endMaps.idValues;
                    int count = startIds.size();
                    for (int j = 0; j < count; j++) {
                        View startView = startIds.valueAt(j);
                        if (startView != null && transition.isValidTarget(startView)) {
                            View endView = endIds.get(startIds.keyAt(j));
                            if (endView != null && transition.isValidTarget(endView)) {
                                ViewValues start = (ViewValues) unmatchedStart.getOrDefault(startView, null);
                                ViewValues end = (ViewValues) unmatchedEnd.getOrDefault(endView, null);
                                if (start != null && end != null) {
                                    transition.startValuesList.add(start);
                                    transition.endValuesList.add(end);
                                    unmatchedStart.remove(startView);
                                    unmatchedEnd.remove(endView);
                                }
                            }
                        }
                    }
                } else if (match == 4) {
                    // match by item id
                    LongSparseArray startItemIds = startMaps.itemIdValues;
                    // gc compacts the sparse array so that valueAt and mKeys use the same index.
                    // It is checked again inside the loop before the key is read.
                    if (startItemIds.mGarbage) {
                        startItemIds.gc();
                    }
                    int count = startItemIds.mSize;
                    for (int j = 0; j < count; j++) {
                        View startView = (View) startItemIds.valueAt(j);
                        if (startView != null && transition.isValidTarget(startView)) {
                            if (startItemIds.mGarbage) {
                                startItemIds.gc();
                            }
                            long itemId = startItemIds.mKeys[j];
                            View endView = (View) endMaps.itemIdValues.get(itemId, null);
                            if (endView != null && transition.isValidTarget(endView)) {
                                ViewValues start = (ViewValues) unmatchedStart.getOrDefault(startView, null);
                                ViewValues end = (ViewValues) unmatchedEnd.getOrDefault(endView, null);
                                if (start != null && end != null) {
                                    transition.startValuesList.add(start);
                                    transition.endValuesList.add(end);
                                    unmatchedStart.remove(startView);
                                    unmatchedEnd.remove(endView);
                                }
                            }
                        }
                    }
                }
            }
            // Leftover start values get a null end, which marks a disappearing view.
            for (int i = 0; i < unmatchedStart.mSize; i++) {
                ViewValues start = (ViewValues) unmatchedStart.valueAt(i);
                if (transition.isValidTarget(start.view)) {
                    transition.startValuesList.add(start);
                    transition.endValuesList.add(null);
                }
            }
            // Leftover end values get a null start, which marks an appearing view. This keeps the
            // two lists the same length.
            for (int i = 0; i < unmatchedEnd.mSize; i++) {
                ViewValues end = (ViewValues) unmatchedEnd.valueAt(i);
                if (transition.isValidTarget(end.view)) {
                    transition.endValuesList.add(end);
                    transition.startValuesList.add(null);
                }
            }

            // Cancel or drop running animators on this window that would be replaced
            SimpleArrayMap runningAnimators = AnimationHost.getRunningAnimators();
            // Walks the global animator map from the end, because entries may be removed during
            // the loop.
            int animatorCount = runningAnimators.mSize;
            ViewHelperImpl viewHelper = ViewHelper.impl;
            WindowId windowId = sceneRoot.getWindowId();
            for (int i = animatorCount - 1; i >= 0; i--) {
                Animator animator = (Animator) runningAnimators.keyAt(i);
                if (animator != null) {
                    AnimationHost.AnimationInfo info = (AnimationHost.AnimationInfo) runningAnimators.getOrDefault(animator, null);
                    if (info != null) {
                        View oldView = info.view;
                        if (oldView != null) {
                            WindowIdRef windowRef = info.windowId;
                            // Only animators recorded for the root's own window are considered.
                            // Animators in other windows are left alone.
                            if (windowRef instanceof PlatformWindowId && ((PlatformWindowId) windowRef).windowId.equals(windowId)) {
                                ViewValues startValues = transition.getTransitionValues(oldView, true);
                                ViewValues endValues = transition.getMatchedTransitionValues(oldView, true);
                                // When this transition has neither start nor matched end values
                                // for the old view, the raw captured end values are used instead.
                                if (startValues == null && endValues == null) {
                                    endValues = transition.endValues.viewValues.getOrDefault(oldView, null);
                                }
                                // An animator is affected only if its old transition still needs
                                // to move from its recorded values to the new end values. If it
                                // has not started, it is dropped from the map; otherwise it is
                                // cancelled.
                                if (!(startValues == null && endValues == null)
                                        && info.transition.isTransitionRequired(info.values, endValues)) {
                                    if (!animator.isRunning() && !animator.isStarted()) {
                                        runningAnimators.remove(animator);
                                    } else {
                                        animator.cancel();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Receives both the full capture maps and the paired lists built above.
            transition.createAnimators(
                    sceneRoot, transition.startValues, transition.endValues,
                    transition.startValuesList, transition.endValuesList);

            transition.runAnimators();
            return true;
        }
    }
}

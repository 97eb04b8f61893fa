/*
 * Implements the TransitionImpl operations on AnimationHost objects, with TransitionSet2 as the
 * container that nests child transitions. Methods that edit targets recurse through a set's
 * children and act only on leaf hosts. wrapTransition, mergeTransitions and mergeTransitionSets
 * build new sets around the hosts they are given. Listeners such as ExcludeTargetsListener and
 * VisibilityListener are chained onto hosts so that later transition events carry out target and
 * visibility changes. Callers pass plain Objects and each method casts them, so arguments must be
 * AnimationHost instances, or null where a method checks for it.
 */
package rikka.appops;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

@SuppressLint("RestrictedApi")
public class TransitionHandler extends TransitionImpl {

    /**
     * Registers a TransitionStateListener for the host in the group, and chains a listener
     * wrapping the task onto the host.
     */
    @Override
    public final void prepareTransition(Object transition, ActionGroup group, TransitionTask task) {
        AnimationHost host = (AnimationHost) transition;
        group.add(new TransitionStateListener(host));
        host.addListenerChain(new RunnableListenerAdapter(task));
    }

    /**
     * For a set, recurses into each child. For a leaf, it acts only when the host's current
     * targets match targets in size and content. It then adds every view of targetsToExclude and
     * removes every view of targets.
     */
    public final void excludeTargets(Object transitionObject, final ArrayList<View> targets, final ArrayList<View> targetsToExclude) {
        AnimationHost host = (AnimationHost) transitionObject;
        if (host instanceof TransitionSet2) {
            TransitionSet2 set = (TransitionSet2) host;
            int size = set.childTransitions.size();
            for (int i = 0; i < size; i++) {
                int i2 = i;
                AnimationHost transition = i2 >= 0 && i2 < set.childTransitions.size() ? set.childTransitions.get(i2) : null;
                excludeTargets(transition, targets, targetsToExclude);
            }
        } else {
            // Proceeds only when TransitionImpl.isValid accepts host.transition and also accepts
            // null.
            boolean isValid = (!(
                    TransitionImpl.isValid(host.transition) &&
                    TransitionImpl.isValid(null) &&
                    TransitionImpl.isValid(null))) ? false : true;
            if (isValid) {
                ArrayList<View> rootTargets = host.targets;
                // Size plus containsAll serve as the match test. Host targets [a, b] against [b,
                // a] pass; against [a] the method returns.
                if (rootTargets.size() != targets.size() || !rootTargets.containsAll(targets)) {
                    return;
                }

                // A null targetsToExclude counts as empty, so nothing is added.
                int size = (targetsToExclude != null ? targetsToExclude.size() : 0);
                for (int i = 0; i < size; i++) {
                    int i2 = i;
                    View view = targetsToExclude.get(i2);
                    host.addTarget(view);
                }

                size = targets.size();
                // Walks targets from the last index down to 0.
                while (--size >= 0) {
                    int i = size;
                    View view = targets.get(i);
                    host.removeTarget(view);
                }
            }
        }
    }

    /**
     * Defers the work to an ExcludeTargetsListener chained on the combined transition. The
     * listener holds the enter and exit transitions and their view lists.
     */
    @Override
    public final void playTogetherTransitions(Object together, Object enterTransition, ArrayList sharedElementsIn, Object exitTransition, ArrayList exitingViews) {
        ((AnimationHost) together).addListenerChain(
                new ExcludeTargetsListener(this, enterTransition, sharedElementsIn, exitTransition, exitingViews)
        );
    }

    /**
     * Returns null for null; otherwise returns a new TransitionSet2 whose only child is the given
     * transition.
     */
    @Override
    public final Object wrapTransition(Object transition) {
        AnimationHost host = (AnimationHost) transition;
        Object _result = null;
        if (host == null) {
            _result = null;
        } else {
            TransitionSet2 set = new TransitionSet2();
            set.addChild((AnimationHost) transition);
            _result = set;
        }
        return _result;
    }

    /**
     * Replaces the set's target list with targetsToExclude, then runs excludeTargets. A non-null
     * transition that is not a TransitionSet2 fails the cast.
     */
    @Override
    public final void setTargets(Object transition, ArrayList<View> targets, ArrayList<View> targetsToExclude) {
        AnimationHost host = (TransitionSet2) (transition);
        if (host != null) {
            host.targets.clear();
            host.targets.addAll(targetsToExclude);
            excludeTargets(transition, targets, targetsToExclude);
        }
    }

    /**
     * Null does nothing, and a set recurses into its children. A leaf that passes both validity
     * checks gets each view of targets added as a target.
     */
    @Override
    public final void removeTargets(Object transitionObject, ArrayList<View> targets) {
        AnimationHost host = (AnimationHost) transitionObject;
        if (host == null) {
            return;
        }
        if (host instanceof TransitionSet2) {
            TransitionSet2 set = (TransitionSet2) host;
            int size = set.childTransitions.size();
            for (int i = 0; i < size; i++) {
                int i2 = i;
                AnimationHost transition = i2 >= 0 && i2 < set.childTransitions.size() ? set.childTransitions.get(i2) : null;
                removeTargets(transition, targets);
            }
        } else {
            boolean isValid = (!(
                    TransitionImpl.isValid(host.transition) &&
                    TransitionImpl.isValid(null) &&
                    TransitionImpl.isValid(null))) ? false : true;
            if (isValid) {
                if (TransitionImpl.isValid(host.targets)) {
                    int size = targets.size();
                    for (int i = 0; i < size; i++) {
                        int i2 = i;
                        host.addTarget(targets.get(i2));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the set's targets from targets without duplicates. It then appends nonExistentView
     * to both the set and the caller's list, so the caller's list grows by one before being passed
     * to removeTargets.
     */
    @Override
    public final void captureTargets(Object transitionObject, View nonExistentView, ArrayList<View> targets) {
        AnimationHost host = (TransitionSet2) transitionObject;
        host.targets.clear();

        int size = targets.size();
        for (int i = 0; i < size; i++) {
            int i2 = i;
            TransitionImpl.addTargetIfAbsent(targets.get(i2), host.targets);
        }

        host.targets.add(nonExistentView);
        targets.add(nonExistentView);
        removeTargets(transitionObject, targets);
    }

    @Override
    public final boolean isTransitionObject(Object transitionObject) {
        return transitionObject instanceof AnimationHost;
    }

    /**
     * Null stays null; otherwise the host's own clone is returned.
     */
    @Override
    public final Object cloneTransition(Object o) {
        AnimationHost host = (AnimationHost) o;
        Object _result;
        if (host != null) {
            _result = host.clone();
        } else {
            _result = null;
        }
        return _result;
    }

    /**
     * Does nothing for a null view. Otherwise it computes the view's screen bounds and installs a
     * new EpicenterCallbackImpl that gives them as the epicenter.
     */
    @Override
    public final void setEpicenter(View view, Object transition) {
        if (view != null) {
            AnimationHost host = (AnimationHost) transition;
            Rect rect = new Rect();
            TransitionImpl.getBoundsOnScreen(view, rect);
            host.setEpicenterCallback(new EpicenterCallbackImpl(rect));
        }
    }

    @Override
    public final void beginDelayedTransition(ViewGroup group, Object transition) {
        TransitionUtils.beginDelayedTransition(group, (AnimationHost) transition);
    }

    /**
     * The rect is ignored; the epicenter callback is replaced by one that does nothing.
     */
    @Override
    public final void clearEpicenter(Object transition, Rect rect) {
        AnimationHost host = (AnimationHost) transition;
        host.setEpicenterCallback(new NoOpTransitionListener());
    }

    /**
     * Combines up to three transitions. If first and second are both non-null, they go into a new
     * set with playTogether set to false; otherwise the non-null one of them is used, or null. A
     * non-null third is then placed after that result in a further set. For example, (A, B, null)
     * gives set[A, B], (null, B, C) gives set[B, C], (A, null, null) gives A, and all nulls give
     * null.
     */
    @Override
    public final Object mergeTransitions(Object first, Object second, Object third) {
        AnimationHost host = (AnimationHost) first;
        AnimationHost host2 = (AnimationHost) second;
        AnimationHost host3 = (AnimationHost) third;

        boolean overlap = (!(host != null && host2 != null)) ? false : true;

        AnimationHost mergedTransition = host;
        if (overlap) {
            TransitionSet2 set = new TransitionSet2();
            set.addChild(host);
            set.addChild(host2);
            set.playTogether = false;
            mergedTransition = set;
        } else if (host == null) {
            if (host2 != null) {
                host = host2;
            } else {
                host = null;
            }

            mergedTransition = host;
        }

        overlap = host3 != null;

        AnimationHost _result;

        if (overlap) {
            TransitionSet2 set = new TransitionSet2();
            if (mergedTransition != null) {
                set.addChild(mergedTransition);
            }
            set.addChild((AnimationHost) third);
            _result = set;
        } else {
            _result = mergedTransition;
        }

        return (Object) _result;
    }

    @Override
    public final void addTarget(View view, Object transition) {
        ((AnimationHost) transition).addTarget(view);
    }

    /**
     * Chains a VisibilityListener that hides view and shows each of targets when the transition
     * ends.
     */
    @Override
    public final void hideViewOnEnd(Object transition, View view, ArrayList<View> targets) {
        ((AnimationHost) transition).addListenerChain(new VisibilityListener(view, targets));
    }

    /**
     * Always returns a new set. firstSet is added only when non-null, and always before secondSet.
     */
    @Override
    public final Object mergeTransitionSets(Object firstSet, Object secondSet) {
        TransitionSet2 set = new TransitionSet2();
        if (firstSet != null) {
            set.addChild((AnimationHost) firstSet);
        }
        set.addChild((AnimationHost) secondSet);
        return set;
    }
}

/*
 * Implements the TransitionImpl operations on android.transition objects, which arrive typed as
 * Object and are cast to Transition or TransitionSet, so any other type fails with
 * ClassCastException. Wrapping and merging build new TransitionSets. Target edits walk nested sets
 * down to leaf transitions and leave alone any leaf that names target IDs, names or types. Hiding
 * and epicenters are set up by attaching the listener and callback helper classes to the
 * transition.
 */
package rikka.appops;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class FrameworkTransitionImpl extends TransitionImpl {
    /**
     * Despite its name, this returns true when the transition has any target IDs, names or types,
     * that is, when at least one of the three lists is not isEmpty. The recursive target edits
     * skip such transitions.
     */
    public static boolean hasNoTargets(Transition transition) {
        return !isEmpty(transition.getTargetIds()) || !isEmpty(transition.getTargetNames())
                || !isEmpty(transition.getTargetTypes());
    }
    @Override
    public final void addCallbackListener(Object transitionObj, TransitionCallbacks callback,
                                          TransitionCallback callbackTransitionListener) {
        ((Transition) transitionObj).addListener(new CallbackTransitionListener(callbackTransitionListener));
    }
    @Override
    public final void setupTransitionListener(Object transitionObj, Object sharedElementEnterCallback, ArrayList incomingNames, Object sharedElementExitCallback, ArrayList outgoingNames) {
        ((Transition) transitionObj).addListener(new ArgsTransitionListener(this, sharedElementEnterCallback, incomingNames, sharedElementExitCallback, outgoingNames));
    }
    /**
     * Null stays null. Otherwise the transition is placed alone in a new TransitionSet, giving a
     * set whose own target list replaceTargets and replaceTargetsWithView can rewrite.
     */
    @Override
    public final Object wrapTransition(Object transitionObj) {
        if (transitionObj == null) {
            return null;
        }
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition((Transition) transitionObj);
        return transitionSet;
    }
    /**
     * Needs a TransitionSet, and a null object is ignored. The set's own targets become exactly
     * newTargets, and then nested leaves get the old-to-new swap.
     */
    @Override
    public final void replaceTargets(Object transitionObj, ArrayList<View> oldTargets,
                                     ArrayList<View> newTargets) {
        TransitionSet transitionSet = (TransitionSet) transitionObj;
        if (transitionSet != null) {
            transitionSet.getTargets().clear();
            transitionSet.getTargets().addAll(newTargets);
            replaceTargetsRecursive(transitionSet, oldTargets, newTargets);
        }
    }
    public final void replaceTargetsRecursive(Object mayBeTransitionSet, @SuppressLint("UnknownNullness") ArrayList<View> oldTargets, @SuppressLint("UnknownNullness") ArrayList<View> newTargets) {
        Transition preJellyBean = (Transition) mayBeTransitionSet;
        if (preJellyBean instanceof TransitionSet) {
            TransitionSet transitionSet = (TransitionSet) preJellyBean;
            int numTransitions = transitionSet.getTransitionCount();
            for (int i = 0; i < numTransitions; i++) {
                replaceTargetsRecursive(transitionSet.getTransitionAt(i), oldTargets, newTargets);
            }
        } else {
            if (hasNoTargets(preJellyBean)) {
                return;
            }
            // Swap the targets only when they are exactly the old ones.
            List<View> targets = preJellyBean.getTargets();
            // A leaf is swapped only when its targets match oldTargets in size and contain all of
            // them. For example, targets [A, B] with old [B, A] match, while [A, B, C] with old
            // [A, B] is left as is. oldTargets must not be null, since its size is read.
            if (targets != null && targets.size() == oldTargets.size() &&
                    targets.containsAll(oldTargets)) {
                // A null newTargets list adds nothing, so a matching leaf just loses its old
                // targets.
                int targetCount = newTargets == null ? 0 : newTargets.size();
                for (int i = 0; i < targetCount; i++) {
                    preJellyBean.addTarget((View) newTargets.get(i));
                }
                for (int i = oldTargets.size() - 1; i >= 0; i--) {
                    preJellyBean.removeTarget(oldTargets.get(i));
                }
            }
        }
    }
    @Override
    public final void addTargetsRecursive(Object mayBeTransitionSet, ArrayList<View> views) {
        Transition impl = (Transition) mayBeTransitionSet;
        // A null transition returns at once, so an absent transition adds nothing.
        if (impl == null) {
            return;
        }
        if (impl instanceof TransitionSet) {
            TransitionSet transitionSet = (TransitionSet) impl;
            int numTransitions = transitionSet.getTransitionCount();
            for (int i = 0; i < numTransitions; i++) {
                addTargetsRecursive(transitionSet.getTransitionAt(i), views);
            }
        } else {
            if (hasNoTargets(impl)) {
                return;
            }
            // Only a transition without any targets gets the views.
            if (isEmpty(impl.getTargets())) {
                int targetCount = views.size();
                for (int i = 0; i < targetCount; i++) {
                    impl.addTarget((View) views.get(i));
                }
            }
        }
    }
    /**
     * The set's own targets are reset to the shared elements, each passed through addTargetTo,
     * followed by view. View is also appended to the caller's sharedElements list, so that list
     * grows by one on each call, and the enlarged list then goes to every target-free leaf inside
     * the set. transitionObj must be a non-null TransitionSet.
     */
    @Override
    public final void replaceTargetsWithView(Object transitionObj, View view,
                                             ArrayList<View> sharedElements) {
        TransitionSet transitionSet = (TransitionSet) transitionObj;
        List<View> targets = transitionSet.getTargets();
        targets.clear();
        int count = sharedElements.size();
        for (int i = 0; i < count; i++) {
            View sharedElement = (View) sharedElements.get(i);
            addTargetTo(sharedElement, targets);
        }
        targets.add(view);
        sharedElements.add(view);
        addTargetsRecursive(transitionSet, sharedElements);
    }
    @Override
    public final boolean isTransition(Object mayBeTransition) {
        return mayBeTransition instanceof Transition;
    }
    @Override
    public final Object cloneTransition(Object transitionObj) {
        if (transitionObj != null) {
            return ((Transition) transitionObj).clone();
        }
        return null;
    }
    /**
     * A null view leaves the epicenter untouched. Otherwise the view's on-screen bounds are read
     * once, at this call, into a new Rect handed to EpicenterRectCallback.
     */
    @Override
    public final void setEpicenterFromView(View view, Object transitionObj) {
        if (view != null) {
            Transition transition = (Transition) transitionObj;
            final Rect epicenter = new Rect();
            getBoundsOnScreen(view, epicenter);
            // Set the epicenter
            transition.setEpicenterCallback(new EpicenterRectCallback(epicenter));
        }
    }
    @Override
    public final void beginDelayedTransition(ViewGroup view, Object transitionObj) {
        TransitionManager.beginDelayedTransition(view, (Transition) transitionObj);
    }
    /**
     * RectEpicenterCallback keeps this Rect by reference, so later changes to it move the
     * epicenter, and an empty Rect makes the callback report no epicenter.
     */
    @Override
    public final void setEpicenterRect(Object transitionObj, Rect epicenter) {
        ((Transition) transitionObj).setEpicenterCallback(new RectEpicenterCallback(epicenter));
    }
    @Override
    public final Object mergeTransitions(Object enterTransitionObj,
                                         Object sharedElementTransitionObj,
                                         Object exitTransitionObj) {
        Transition enterTransition = (Transition) enterTransitionObj;
        Transition sharedElementTransition = (Transition) sharedElementTransitionObj;
        Transition exitTransition = (Transition) exitTransitionObj;
        // Play the enter and shared element transitions in sequence
        Transition transition = null;
        // Enter E and shared S give a sequential set that plays E then S. If only one of them is
        // given, that one is used alone, and if neither is given the result is null.
        if (enterTransition != null && sharedElementTransition != null) {
            transition = new TransitionSet()
                    .addTransition(enterTransition)
                    .addTransition(sharedElementTransition)
                    .setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
        } else if (enterTransition != null) {
            transition = enterTransition;
        } else if (sharedElementTransition != null) {
            transition = sharedElementTransition;
        }
        // Now add the exit transition
        if (exitTransition != null) {
            // With an exit X, the result is a new set that holds the earlier result, if any,
            // together with X, using TransitionSet's default together ordering. E, S and X give
            // set{sequential[E, S], X}, and X alone gives set{X}.
            final TransitionSet set = new TransitionSet();
            if (transition != null) {
                set.addTransition(transition);
            }
            set.addTransition(exitTransition);
            return set;
        }
        return transition;
    }
    @Override
    public final void addTarget2(View view, Object obj) {
        ((Transition) obj).addTarget(view);
    }
    /**
     * The HideViewListener added here hides view and shows views once the transition ends.
     */
    @Override
    public final void addHidingListener(Object obj, View view, ArrayList<View> views) {
        ((Transition) obj).addListener(new HideViewListener(view, views));
    }
    @Override
    public final Object mergeTransitionPair(Object obj1, Object obj2) {
        // A new set is built each time. A null first transition is left out, while the second is
        // added as given.
        TransitionSet transition = new TransitionSet();
        if (obj1 != null) {
            transition.addTransition((Transition) obj1);
        }
        transition.addTransition((Transition) obj2);
        return transition;
    }
}

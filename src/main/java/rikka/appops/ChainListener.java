/*
 * Starts the next transition when the watched one ends, then detaches itself from it so it fires
 * once.
 */
package rikka.appops;

public final class ChainListener extends EmptyStateListener {
    public final AnimationHost next;

    public ChainListener(AnimationHost next) {
        this.next = next;
    }

    @Override
    public final void onTransitionEnd(AnimationHost transition) {
        this.next.startTransition();
        transition.removeListener(this);
    }
}

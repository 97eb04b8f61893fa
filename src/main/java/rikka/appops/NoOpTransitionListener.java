package rikka.appops;

/**
 * Epicenter callback that does nothing.
 */
public final class NoOpTransitionListener extends AnimationHost.Adapter {
}

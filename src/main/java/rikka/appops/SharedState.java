package rikka.appops;

/**
 * A piece of process-wide state, identified by its kind.
 */
public final class SharedState {
    public final int kind;

    public SharedState(int kind) {
        this.kind = kind;
    }
}

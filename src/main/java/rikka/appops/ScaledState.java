package rikka.appops;

/**
 * ListStateHolder subclass that adds one mutable int field, which is 0 until set.
 */
public final class ScaledState extends ListStateHolder {
    public int value;
}

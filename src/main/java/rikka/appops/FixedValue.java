/*
 * SizedValue whose size is always the number given at construction; reset has nothing to clear.
 */
package rikka.appops;

public final class FixedValue implements SizedValue {
    public final int value;

    public FixedValue(int value) {
        this.value = value;
    }

    @Override
    public final void reset() {
        // no-op
    }

    @Override
    public final int size() {
        return value;
    }
}

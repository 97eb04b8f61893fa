/*
 * Receives a memory trim level as an Integer. Only while the registry's parent is added, and only
 * for the complete-trim level, it tells the FragmentRegistry about low memory.
 */
package rikka.appops;

public final class ModeChangeListener implements ValueConsumer {
    public final FragmentRegistry target;

    public ModeChangeListener(FragmentRegistry target) {
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        FragmentRegistry fragmentRegistry = this.target;
        Integer level = (Integer) obj;
        if (!fragmentRegistry.isParentAdded()) {
            return;
        }
        // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE
        if (level.intValue() == 80) {
            fragmentRegistry.dispatchLowMemory(false);
        }
    }
}

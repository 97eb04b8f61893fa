/*
 * Holds a level and an ImageSpec array in final fields. The array is stored as passed, so any
 * later change to its contents shows through.
 */
package rikka.appops;

public final class IndexedItems {
    public final int level;

    public final ImageSpec[] entries;

    @Deprecated
    public IndexedItems(int level, ImageSpec[] entries) {
        this.level = level;
        this.entries = entries;
    }
}

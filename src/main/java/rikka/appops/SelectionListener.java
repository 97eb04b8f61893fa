package rikka.appops;

/**
 * Told when a list's selection changes and when it becomes empty.
 */
public interface SelectionListener {
    void onSelectionChanged();

    void onSelectionCleared();
}

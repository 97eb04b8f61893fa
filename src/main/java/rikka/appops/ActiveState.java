/*
 * Supplies one shared PendingState instance whose string form is "Active".
 */
package rikka.appops;

public final class ActiveState implements PendingState {
    public static final ActiveState ACTIVE = new ActiveState();

    @Override
    public final String toString() {
        return "Active";
    }
}

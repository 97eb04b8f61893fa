package rikka.appops;

/**
 * One item of an {@link OpListState}: the op (code and name), whether it can be picked, and its
 * check.
 */
public final class OpItemState {
    public boolean selectable;
    public int code;
    public String name;
    public Boolean checked;
}

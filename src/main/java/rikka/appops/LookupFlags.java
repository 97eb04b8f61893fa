package rikka.appops;

/** Flags of a permission info lookup: none. */
public final class LookupFlags {

    public static final int DEFAULT = 0;
}

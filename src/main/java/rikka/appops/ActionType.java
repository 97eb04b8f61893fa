package rikka.appops;

/**
 * Row kinds of the backup's package list (AppOpsFragment).
 */
public final class ActionType {
    /** One backed-up package of the user: label, package name, and whether it is restored. */
    public static final BaseViewHolder2.ViewHolderFactory<PackageOpsHolder> ITEM =
            (inflater, parent) -> new PackageOpsItemHolder(inflater.inflate(R.layout.backup_list_item, parent, false));
}

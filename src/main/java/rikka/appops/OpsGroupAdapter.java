package rikka.appops;

/**
 * The permission view's rows: groups, section dividers and "view all" rows.
 */
public class OpsGroupAdapter extends IndexedItemAdapter {
}

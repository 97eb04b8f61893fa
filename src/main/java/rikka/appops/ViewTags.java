/*
 * Copies three view-tag resource IDs from R.id into static constants, set once when the class
 * loads.
 */
package rikka.appops;

public final class ViewTags {
    public static final int fragment_container_view_tag;
    public static final int special_effects_controller_view_tag;
    public static final int visible_removing_fragment_view_tag;

    static {
        // These are assigned in a static block, so they are not compile-time constants and cannot
        // be used as switch labels.
        fragment_container_view_tag    = R.id.fragment_container_view_tag;
        special_effects_controller_view_tag = R.id.special_effects_controller_view_tag;
        visible_removing_fragment_view_tag  = R.id.visible_removing_fragment_view_tag;
    }
}

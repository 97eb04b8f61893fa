/*
 * Integer id constants; the two set in the static block are read at run time, not inlined.
 */
package rikka.appops;

public final class ChooserIds {

    public static final int drag = 2131296435;

    public static final int target_badge = 2131296782;

    public static final int contentPanel;

    public static final int resolver_list;

    static {

        contentPanel = 2131296402;
        resolver_list = 2131296665;
    }
}

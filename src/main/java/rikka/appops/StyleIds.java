/*
 * Integer id constants named for notification text, notification action and coordinator layout
 * widget styles; the one assigned in the static block is read at run time instead of being inlined
 * as a compile-time constant.
 */
package rikka.appops;

public final class StyleIds {

    public static final int TextAppearance_Compat_Notification = 2131952156;

    public static final int TextAppearance_Compat_Notification_Info = 2131952157;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131952158;

    public static final int TextAppearance_Compat_Notification_Time = 2131952159;

    public static final int TextAppearance_Compat_Notification_Title = 2131952160;

    public static final int Widget_Compat_NotificationActionContainer = 2131952553;

    public static final int Widget_Compat_NotificationActionText = 2131952554;

    public static final int Widget_Support_CoordinatorLayout;

    static {

        Widget_Support_CoordinatorLayout = 2131952866;
    }
}

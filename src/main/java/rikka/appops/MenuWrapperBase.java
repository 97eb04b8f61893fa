/*
 * Maps internal menu objects to wrappers, creating each wrapper once and returning the same one on
 * later calls with the same key. The two maps stay null until the first wrap of their kind, so
 * instances that never wrap anything allocate nothing. Any menu or item that is not an internal
 * type passes through unchanged.
 */
package rikka.appops;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public abstract class MenuWrapperBase {

    public final Context context;

    /**
     * Null until wrapMenuItem first sees an InternalMenuItem.
     */
    public CompactArrayMap<InternalMenuItem, MenuItem> menuItems;

    /**
     * Null until wrapSubMenu first sees an InternalSubMenu.
     */
    public CompactArrayMap<InternalSubMenu, SubMenu> subMenus;

    public MenuWrapperBase(Context context) {
        super();
        this.context = context;
    }

    public final SubMenu wrapSubMenu(SubMenu menu) {
        if (menu instanceof InternalSubMenu) {
            InternalSubMenu key = (InternalSubMenu) menu;
            if (subMenus == null) {
                subMenus = new CompactArrayMap<>();
            }
            // A null result means no wrapper is cached for this key yet.
            SubMenu subMenu = subMenus.getOrDefault(key, null);
            if (subMenu == null) {
                subMenu = new SubMenuWrapper(context, key);
                // Caching the new wrapper makes repeat calls for this key return the same SubMenu
                // object.
                subMenus.put(key, subMenu);
            }
            return subMenu;
        }
        return menu;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof InternalMenuItem) {
            InternalMenuItem key = (InternalMenuItem) menuItem;
            if (menuItems == null) {
                menuItems = new CompactArrayMap<>();
            }
            MenuItem orDefault = menuItems.getOrDefault(key, null);
            if (orDefault == null) {
                orDefault = new MenuItemWrapper(context, key);
                // Stored so later calls with the same item return this wrapper instead of building
                // another one.
                menuItems.put(key, orDefault);
            }
            return orDefault;
        }
        return menuItem;
    }
}

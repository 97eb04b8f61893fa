package rikka.appops;

import android.content.Context;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

public final class MenuBuilderImpl extends MenuBuilder {
	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		// The new item and its sub menu point at each other, and the sub menu's header reuses the
		// item's title.
		MenuItemImpl item = (MenuItemImpl) addInternal(groupId, itemId, order, title);
		SubMenuBuilder subMenu = new SubMenuImpl(mContext, this, item);
		item.mSubMenu = subMenu;
		subMenu.setHeaderTitle(item.mTitle);
		return subMenu;
	}

	public MenuBuilderImpl(Context context) {
		// The base builder reads its resources from this context, and sub menus share it.
		super(context);
	}
}

/*
 * Recolors a menu item's title as small medium-weight text through an HTML font tag.
 */
package rikka.appops;

import android.view.MenuItem;

import java.util.Arrays;

public final class MenuTitleStyler {

    public static final void applyTitleColor(int color, MenuItem item) {
        // Dropping alpha keeps %06X at six digits: 0xFF2196F3 becomes 2196F3.
        Object[] args = {Integer.valueOf(color & 0xFFFFFF), String.valueOf(item.getTitle())};
        item.setTitle(Host.parseAsHtml(String.format("<small><font color=\"#%06X\" face=\"sans-serif-medium\">%s</font></small>", Arrays.copyOf(args, args.length))));
    }
}

/*
 * Each method forwards one MenuItem call unchanged and returns its result; the setters return the
 * item the platform returns, so calls can be chained.
 */
package rikka.appops;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

/** Static wrappers around MenuItem platform calls. */
public final class MenuItemHelper {

  /**
   * alphaModifiers is a KeyEvent meta-state mask, such as Ctrl, that must be held together with
   * alphaChar.
   */
  public static MenuItem setAlphabeticShortcutCompat(MenuItem item, char alphaChar, int alphaModifiers) {
    return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
  }

  /**
   * Arguments follow the platform order: numeric character, alphabetic character, then their
   * modifiers in the same order; swapping them assigns the keys to the wrong shortcut.
   */
  public static MenuItem setShortcutCompat(
      MenuItem item, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
    return item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
  }

  public static PorterDuff.Mode getIconTintMode(MenuItem item) {
    return item.getIconTintMode();
  }

  public static MenuItem setContentDescription(MenuItem item, CharSequence contentDescription) {
    return item.setContentDescription(contentDescription);
  }

  public static CharSequence getContentDescription(MenuItem item) {
    return item.getContentDescription();
  }

  public static int getNumericModifiers(MenuItem item) {
    return item.getNumericModifiers();
  }

  public static CharSequence getTooltipText(MenuItem item) {
    return item.getTooltipText();
  }

  public static MenuItem setTooltipText(MenuItem item, CharSequence tooltipText) {
    return item.setTooltipText(tooltipText);
  }

  public static ColorStateList getIconTintList(MenuItem item) {
    return item.getIconTintList();
  }

  public static MenuItem setIconTintList(MenuItem item, ColorStateList iconTintList) {
    return item.setIconTintList(iconTintList);
  }

  public static int getAlphabeticModifiers(MenuItem item) {
    return item.getAlphabeticModifiers();
  }

  public static MenuItem setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
    return item.setNumericShortcut(numericChar, numericModifiers);
  }

  public static MenuItem setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
    return item.setIconTintMode(iconTintMode);
  }
}

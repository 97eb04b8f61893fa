/*
 * Holds named int constants, one public static final field per name, with no behavior of its own.
 */
package rikka.appops;

public final class AttrIds2 {
  public static final int alpha = 2130968626;
  public static final int borderBottomDrawable = 2130968694;
  public static final int borderBottomStyle = 2130968695;
  public static final int borderBottomVisibility = 2130968696;
  public static final int borderTopDrawable = 2130968697;
  public static final int borderTopStyle = 2130968698;
  public static final int borderTopVisibility = 2130968699;
  /**
   * Unlike the other fields, this one gets its value in the static initializer, so it is not a
   * compile-time constant. Callers read it at run time instead of inlining the number, and it
   * cannot serve as a switch case label.
   */
  public static final int borderViewStyle;
  public static final int fastScrollEnabled = 2130969062;
  public static final int fastScrollHorizontalThumbDrawable = 2130969063;
  public static final int fastScrollHorizontalTrackDrawable = 2130969064;
  public static final int fastScrollVerticalThumbDrawable = 2130969065;
  public static final int fastScrollVerticalTrackDrawable = 2130969066;
  public static final int font = 2130969105;
  public static final int fontProviderAuthority = 2130969107;
  public static final int fontProviderCerts = 2130969108;
  public static final int fontProviderFetchStrategy = 2130969109;
  public static final int fontProviderFetchTimeout = 2130969110;
  public static final int fontProviderPackage = 2130969111;
  public static final int fontProviderQuery = 2130969112;
  public static final int fontProviderSystemFontFamily = 2130969113;
  public static final int fontStyle = 2130969114;
  public static final int fontVariationSettings = 2130969115;
  public static final int fontWeight = 2130969116;
  public static final int layoutManager = 2130969222;
  public static final int recyclerViewStyle = 2130969610;
  public static final int reverseLayout = 2130969616;
  public static final int spanCount = 2130969680;
  public static final int stackFromEnd = 2130969690;
  public static final int ttcIndex = 2130969938;

  static {
    // Runs once at class initialization. A blank final field must be assigned exactly once, and
    // this is that assignment.
    borderViewStyle = 2130968700;
  }
}

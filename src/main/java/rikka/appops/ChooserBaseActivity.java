package rikka.appops;

/**
 * Base of the chooser screen: the app's locale and theme, the page in the window's content.
 */
public class ChooserBaseActivity extends BaseThemedActivity {
}

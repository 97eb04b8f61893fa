package rikka.appops;

/**
 * A feature of the unlocked app, shown as a card on the purchase screen.
 */
public final class FeatureItem {
    public final int icon;
    public final String title;
    public final String summary;

    public FeatureItem(int icon, String title, String summary) {
        this.icon = icon;
        this.title = title;
        this.summary = summary;
    }
}

/*
 * Feature flag that is on unless a boolean preference turns it off. The preference key is a prefix
 * plus the part of the flag's key before its first hyphen.
 */
package rikka.appops;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class FeatureFlag {

    public final String key;

    public final FeatureFlag parent;

    public final SettingsNode settingsNode;

    public FeatureFlag(String key) {
        new HashMap<>();
        this.key = key;
        this.parent = null;

        settingsNode = new SettingsNode(this);
    }

    public final boolean isEnabled() {
        String s = Analytics.getInstance().没收感叹号() + "/";

        Pattern pattern = Patterns.pattern;
        // For example, a flag keyed "dark-mode" reads prefix + "dark". A missing preference counts
        // as enabled.
        String key = this.key.split("-")[0];
        return Preferences.prefs.getBoolean(s + key, true);
    }
}

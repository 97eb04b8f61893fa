/*
 * Describes one stored setting by up to six preference names and reads its parts from the store
 * returned by AppGlobals.getPreferenceStore(). Each getter reads one fixed field: getValueString
 * and getSuffixString decode strings stored under defaultKey and key, the long getters read value
 * and secondaryKey, getBooleanValue reads suffix and getFallbackString reads fallbackValue.
 * Subclasses must supply getVersion.
 */
package rikka.appops;

public abstract class ConfigEntry {

    public final String key;
    public final String defaultKey;
    public final String value;
    public final String secondaryKey;
    public final String fallbackValue;
    public final String suffix;

    /**
     * Bits 4, 8 and 16 of mask replace value, secondaryKey and fallbackValue with an empty string;
     * bit 32 makes suffix empty, and without it suffix is null. For mask 36 value and suffix
     * become empty while the other names pass through unchanged.
     */
    public ConfigEntry(String key, String defaultKey, String value, String secondaryKey, String fallbackValue, int mask) {
        this(key, defaultKey, (mask & 4) != 0 ? "" : value, (mask & 8) != 0 ? "" : secondaryKey, (mask & 16) != 0 ? "" : fallbackValue, (mask & 32) == 0 ? null : "");
    }

    public ConfigEntry(String key, String defaultKey, String value, String secondaryKey, String fallbackValue, String suffix) {
        this.key = key;
        this.defaultKey = defaultKey;
        this.value = value;
        this.secondaryKey = secondaryKey;
        this.fallbackValue = fallbackValue;
        this.suffix = suffix;
    }

    public String getFallbackString() {
        String s = AppGlobals.getPreferenceStore().getString(this.fallbackValue, "");
        return s != null ? s : "";
    }

    public boolean getBooleanValue() {
        return AppGlobals.getPreferenceStore().getBoolean(this.suffix, false);
    }

    public long getExpiryTime() {
        return AppGlobals.getPreferenceStore().getLong(this.secondaryKey);
    }

    public long getValueLong() {
        return AppGlobals.getPreferenceStore().getLong(this.value);
    }

    public final String getValueString() {
        String s = StringCodec.decode(AppGlobals.getPreferenceStore().getString(this.defaultKey, ""));
        // Never returns null: a null decode result becomes an empty string, and hasSuffix depends
        // on this for getSuffixString.
        return s != null ? s : "";
    }

    public final String getSuffixString() {
        String s = StringCodec.decode(AppGlobals.getPreferenceStore().getString(this.key, ""));
        return s != null ? s : "";
    }

    public abstract int getVersion();

    /**
     * The plan's period (ISO 8601, "P1M"). No period is stored with a purchase, so it is unknown
     * here.
     */
    public String getPeriod() {
        return null;
    }

    public boolean hasSuffix() {
        return getSuffixString().length() > 0;
    }

    public boolean isExpired() {
        long expiryTime = getExpiryTime();
        // A stored expiry of zero or below means never expired; for an expiry of 1000 the entry
        // counts as expired once the clock reaches 1000 ms.
        return expiryTime > 0 && System.currentTimeMillis() >= expiryTime;
    }

    /**
     * Clears all six preference names.
     */
    public void removeFrom(LocalPurchaseStore.Editor editor) {
        editor.editor.remove(this.key).remove(this.defaultKey).remove(this.value).remove(this.secondaryKey).remove(this.fallbackValue).remove(this.suffix);
    }
}

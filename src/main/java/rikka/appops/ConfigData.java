package rikka.appops;

import java.util.List;

public final class ConfigData {
    @JsonField("google")
    public List<ServiceEntry> googleEntries;
    @JsonField("localization")
    private String[] localizations;
    @JsonField("alipay")
    public PaymentInfo alipayInfo;

    /**
     * Returns an empty string, never null, when the array is missing or the index is out of range.
     */
    public String getLocalization(final int index) {
        return localizations != null && index >= 0 && index < localizations.length ?
                localizations[index] : "";
    }
}

/*
 * Gson-mapped configuration with service entries, localization strings and payment info.
 */
package rikka.appops;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ConfigData {
    @SerializedName("google")
    public List<ServiceEntry> googleEntries;
    @SerializedName("localization")
    private String[] localizations;
    @SerializedName("alipay")
    public PaymentInfo alipayInfo;

    /**
     * A null array or an out-of-range index yields an empty string; for example, index 2 of two
     * entries gives "".
     */
    public String getLocalization(final int index) {
        return localizations != null && index >= 0 && index < localizations.length ?
                localizations[index] : "";
    }
}

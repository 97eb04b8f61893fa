package rikka.appops;

import com.google.gson.annotations.SerializedName;

/**
 * One Google Play product of the purchase config: its SKU and whether it is a subscription.
 */
public final class ServiceEntry {
    @SerializedName("sku")
    private String sku;
    @SerializedName("subscription")
    private boolean subscription;

    public String getSku() {
        return sku;
    }

    public boolean isSubscription() {
        return subscription;
    }
}

package rikka.appops;

import com.google.gson.annotations.SerializedName;

/**
 * The texts of a payment method in the purchase config (the Alipay entry).
 */
public final class PaymentInfo {
    @SerializedName("title")
    private String title;
    @SerializedName("summary")
    private String summary;
    @SerializedName("description")
    private String description;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }
}

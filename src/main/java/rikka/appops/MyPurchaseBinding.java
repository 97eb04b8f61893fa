/*
 * Holds the views of the purchase page as final fields, all given by the constructor, so the
 * page's code can reach each view directly instead of looking it up again.
 */
package rikka.appops;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * The views of billing_client_my_purchase_fragment.
 */
public final class MyPurchaseBinding {
    public final LinearLayout root;
    public final TextView appName;
    public final MaterialButton orderButton;
    public final MaterialButton googlePlayButton;
    public final MaterialButton googlePlayLinkButton;
    public final MaterialButton alipayButton;
    public final TextView channel;
    public final TextView expireTime;
    public final TextView orderId;
    public final TextView plan;
    public final TextView purchaseTime;

    /**
     * Arguments are stored in the order given, with no checks. Many share a type, so two views
     * passed in swapped positions compile fine but get each other's text and clicks.
     */
    public MyPurchaseBinding(LinearLayout root, TextView appName, MaterialButton orderButton, MaterialButton googlePlayButton,
                             MaterialButton googlePlayLinkButton, MaterialButton alipayButton, TextView channel, TextView expireTime,
                             TextView orderId, TextView plan, TextView purchaseTime) {
        this.root = root;
        this.appName = appName;
        this.orderButton = orderButton;
        this.googlePlayButton = googlePlayButton;
        this.googlePlayLinkButton = googlePlayLinkButton;
        this.alipayButton = alipayButton;
        this.channel = channel;
        this.expireTime = expireTime;
        this.orderId = orderId;
        this.plan = plan;
        this.purchaseTime = purchaseTime;
    }
}

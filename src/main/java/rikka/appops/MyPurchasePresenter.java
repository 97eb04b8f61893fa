package rikka.appops;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Holds the "my purchase" page's views and the app name shown on it.
 */
public class MyPurchasePresenter {
    public final Fragment fragment;
    public final String appName;
    public MyPurchaseBinding binding;

    public MyPurchasePresenter(Fragment fragment, String appName) {
        this.fragment = fragment;
        this.appName = appName;
    }

    /**
     * Copies the order id, so it can be quoted when asking about the purchase.
     */
    public static final class OrderIdClickListener implements View.OnClickListener {
        public final String orderId;

        public OrderIdClickListener(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void onClick(View view) {
            view.getContext().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, orderId));
        }
    }
}

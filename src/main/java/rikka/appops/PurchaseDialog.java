/*
 * Builds the purchase dialog from the parent fragment's billing view model. It shows this app's
 * icon, plus the title, summary and HTML description of the payment info held in alipayInfo, with
 * links in the description made clickable. Clicks on button1 go to a ClickHandler2 bound to this
 * dialog.
 */
package rikka.appops;

import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class PurchaseDialog extends BaseDialogFragment {

    public static final int STABILITY;

    /**
     * The purchase screen's (the parent fragment's) view model, looked up on the first getValue call.
     */
    public final SynchronizedLazy viewModelLazy = new SynchronizedLazy<>(() -> new ViewModelProvider(requireParentFragment()).get(BillingViewModel.class));

    static {
        STABILITY = 0;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.alipay_payment_dialog_purchase, null);

        // The icon is loaded from the application's own ApplicationInfo, so it is always this
        // app's icon.
        Context viewContext = view.getContext();
        ((ImageView) view.findViewById(android.R.id.icon))
                .setImageDrawable(viewContext.getApplicationInfo().loadIcon(viewContext.getPackageManager()));
        ((TextView) view.findViewById(android.R.id.title)).setText(getPurchase().getTitle());
        ((TextView) view.findViewById(android.R.id.summary)).setText(getPurchase().getSummary());
        ((TextView) view.findViewById(android.R.id.content))
                .setText(HtmlCompat.fromHtml(getPurchase().getDescription(), 512, null, null));
        ((TextView) view.findViewById(android.R.id.content)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(android.R.id.button1)).setOnClickListener(new ClickHandler2(7, this));

        builder.setView(view);

        return builder.create();
    }

    public final PaymentInfo getPurchase() {
        // Re-read on every call. The view model's purchaseData must already hold a Resource whose
        // data is ConfigData, or the casts or the null value throw. The lazy lookup needs a parent
        // fragment, because requireParentFragment throws IllegalStateException without one.
        return ((ConfigData) ((Resource) ((BillingViewModel) viewModelLazy.getValue()).purchaseData.getValue()).data).alipayInfo;
    }
}

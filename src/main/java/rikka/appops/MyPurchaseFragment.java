package rikka.appops;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MyPurchaseFragment extends BaseFragment {
   public final Lazy presenter;

   public MyPurchaseFragment() {
      // The presenter is created lazily on the first getValue. It calls getString, so the fragment
      // must be attached by then.
      final class PresenterInitializer extends Lambda implements Function0 {
         public PresenterInitializer() {
            super(0);
         }

         @Override
         public final Object invoke() {
            MyPurchaseFragment fragment = MyPurchaseFragment.this;
            String appName = fragment.getString(R.string.app_name);
            return new MyPurchasePresenter(fragment, appName);
         }
      }
      PresenterInitializer initializer = new PresenterInitializer();
      presenter = LazyKt.lazy(initializer);
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      // This relies on onCreateView having already stored the binding on this presenter.
      MyPurchasePresenter presenter = (MyPurchasePresenter) this.presenter.getValue();
      Context context = view.getContext();
      PurchaseRecord[] records = PurchaseCache.purchases;
      // Every valid record fills the same binding, so the last valid record's values are the ones
      // shown.
      for (int i = 0; i < records.length; i++) {
         PurchaseRecord record = records[i];
         if (!record.isValid()) {
            continue;
         }
         String orderId = record.getOrderId();
         int billingMethod = record.getBillingMethod();
         long purchaseTime = record.getPurchaseTime();
         long expireTime = record.getExpireTime();
         String period = record.getPeriod();
         MyPurchasePresenter.OrderIdClickListener orderIdListener = new MyPurchasePresenter.OrderIdClickListener(orderId);
         MyPurchaseBinding binding = presenter.binding;
         binding.appName.setText(presenter.appName);
         // The billing method value is used directly as a string resource id.
         binding.channel.setText(context.getString(billingMethod));
         if (!kotlin.text.StringsKt.isBlank(orderId)) {
            binding.orderId.setText(orderId);
         } else {
            binding.orderId.setVisibility(View.GONE);
         }

         String plan;
         // An expire time of 0 marks a lifetime plan. Otherwise the ISO 8601 period picks the
         // label, and any other period shows "(unknown)".
         if (expireTime == 0L) {
            plan = context.getString(R.string.purchase_lifetime_plan);
         } else if (Objects.equals(period, "P1Y")) {
            plan = context.getString(R.string.purchase_annual_plan);
         } else if (Objects.equals(period, "P3M")) {
            plan = context.getString(R.string.purchase_seasonal_plan);
         } else if (Objects.equals(period, "P1M")) {
            plan = context.getString(R.string.purchase_monthly_plan);
         } else {
            plan = "(unknown)";
         }
         long now = System.currentTimeMillis();
         // Only a set expire time (at least 1 ms) that is already past wraps the plan in the
         // expired text, so lifetime plans never show as expired.
         if (1L <= expireTime && expireTime < now) {
            plan = context.getString(R.string.my_purchase_expired, plan);
         }
         binding.plan.setText(plan);

         // A zero or negative time hides the row instead of showing a date near the epoch.
         if (purchaseTime > 0L) {
            binding.purchaseTime.setText(context.getString(R.string.my_purchase_start_date,
                  DateUtils.formatDateTime(context, purchaseTime, 131089)));
         } else {
            binding.purchaseTime.setVisibility(View.GONE);
         }
         if (expireTime > 0L) {
            binding.expireTime.setText(context.getString(R.string.my_purchase_expire_date,
                  DateUtils.formatDateTime(context, expireTime, 131089)));
         } else {
            binding.expireTime.setVisibility(View.GONE);
         }

         binding.orderButton.setOnClickListener(orderIdListener);
         // Subscription buttons apply only to purchases that expire. The Google Play buttons are
         // not made visible here, so they keep the layout's initial visibility.
         if (billingMethod == R.string.billing_method_google_play && expireTime > 0L) {
            binding.googlePlayButton.setOnClickListener(new IndexedClickListener(presenter));
            binding.googlePlayLinkButton.setOnClickListener(new ManageOnPlayClickHandler());
         } else {
            binding.googlePlayButton.setVisibility(View.GONE);
            binding.googlePlayLinkButton.setVisibility(View.GONE);
         }
         if (billingMethod == R.string.billing_method_alipay && expireTime > 0L) {
            binding.alipayButton.setOnClickListener(new IndexedActionListener(presenter));
            binding.alipayButton.setVisibility(View.VISIBLE);
         } else {
            binding.alipayButton.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public final void setupActionBar(ActionBar actionBar) {
      // Makes sure the presenter has been created.
      this.presenter.getValue();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.my_purchase);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The purchase layout is wrapped in a scroll container, and the container is what this
      // method returns.
      ViewGroup root = (ViewGroup)inflater.inflate(R.layout.border_scrollview, container, false);
      MyPurchasePresenter presenter = (MyPurchasePresenter) this.presenter.getValue();
      View view = inflater.inflate(R.layout.billing_client_my_purchase_fragment, root, false);
      root.addView(view);
      // Each lookup records its id first, so when a view is missing the exception below names that
      // id.
      int id = R.id.appName;
      TextView appName = (TextView) view.findViewById(id);
      if (appName != null) {
         id = android.R.id.button1;
         MaterialButton button1 = (MaterialButton) view.findViewById(android.R.id.button1);
         if (button1 != null) {
            id = android.R.id.button2;
            MaterialButton button2 = (MaterialButton) view.findViewById(android.R.id.button2);
            if (button2 != null) {
               id = android.R.id.button3;
               MaterialButton button3 = (MaterialButton) view.findViewById(android.R.id.button3);
               if (button3 != null) {
                  id = R.id.button4;
                  MaterialButton button4 = (MaterialButton) view.findViewById(id);
                  if (button4 != null) {
                     id = R.id.channel;
                     TextView channel = (TextView) view.findViewById(id);
                     if (channel != null) {
                        id = R.id.expireTime;
                        TextView expireTime = (TextView) view.findViewById(id);
                        if (expireTime != null) {
                           id = R.id.orderId;
                           TextView orderId = (TextView) view.findViewById(id);
                           if (orderId != null) {
                              id = R.id.plan;
                              TextView plan = (TextView) view.findViewById(id);
                              if (plan != null) {
                                 id = R.id.purchaseTime;
                                 TextView purchaseTime = (TextView) view.findViewById(id);
                                 if (purchaseTime != null) {
                                    // The binding lives on the presenter, where onViewCreated
                                    // reads it.
                                    presenter.binding = new MyPurchaseBinding((LinearLayout) view, appName, button1, button2,
                                          button3, button4, channel, expireTime, orderId, plan, purchaseTime);
                                    return root;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // This is reached only when one of the required views is missing.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }
}

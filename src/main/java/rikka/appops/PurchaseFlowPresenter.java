/*
 * Builds the rows of a purchase screen and starts Google Play Billing flows for the products the
 * user picks. The constructor only sets up lazies: the billing view model scoped to the host
 * fragment, two constant flags, and an adapter that, on first access, is filled by calling
 * rebuildItems with every section enabled. rebuildItems caches four section lists in fields,
 * recomputes only the sections whose flags are set, and then reassembles the adapter's items
 * according to isPurchased. Product data comes from getConfig and getBillingClientLifecycle, which
 * both read from the view model, so the config resource must already hold data when rows are
 * rebuilt. launchPurchase finds an owned subscription to replace, launches the flow and passes its
 * response code to showError.
 */
package rikka.appops;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import rikka.internal.billingclient.app.BillingClientLifecycle;

public abstract class PurchaseFlowPresenter {
    /**
     * Purchase section rows; replaced only when rebuildPurchasedItems is true, otherwise the list
     * from the previous build is reused.
     */
    public ArrayList menuItems;
    public SkuDetails currentProduct;
    /**
     * Feature rows, added to the adapter only while isPurchased is false.
     */
    public List<?> featureItems;
    public List<?> footerItems;
    /**
     * Lazily yields FALSE; it gates the footer section and, together with trueFlag, the first help
     * row.
     */
    public final Lazy falseFlag;

    public final Fragment host;
    /**
     * Redeem section rows: a header string followed by one redeem row.
     */
    public List<?> redeemItems;
    /**
     * Resolved on first use rather than in the constructor, so creating the presenter does not
     * touch the fragment's ViewModel store.
     */
    public final Lazy viewModelLazy;
    /**
     * Holds the ItemsAdapter; its first evaluation builds every section.
     */
    public final Lazy stateLazy;

    /**
     * Lazily yields TRUE; paired with falseFlag in rebuildItems to decide whether the help row is
     * shown.
     */
    public final Lazy trueFlag;
    public PurchaseBinding binding;

    public PurchaseFlowPresenter(Fragment host) {
        this.host = host;
        this.viewModelLazy = LazyKt.lazy(() -> new ViewModelProvider(host).get(BillingViewModel.class));
        final class TrueFlagInitializer extends Lambda implements Function0 {
            public TrueFlagInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PurchaseFlowPresenter.this.getClass();
                return Boolean.TRUE;
            }
        }
        // The lazy caches the result, so invoke runs at most once per presenter.
        TrueFlagInitializer b1 = new TrueFlagInitializer();
        this.trueFlag = LazyKt.lazy(b1);
        final class FalseFlagInitializer extends Lambda implements Function0 {
            public FalseFlagInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PurchaseFlowPresenter.this.getClass();
                return Boolean.FALSE;
            }
        }
        FalseFlagInitializer c1 = new FalseFlagInitializer();
        this.falseFlag = LazyKt.lazy(c1);
        final class AdapterInitializer extends Lambda implements Function0 {
            public AdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PurchaseFlowPresenter presenter = PurchaseFlowPresenter.this;
                ItemsAdapter adapter = new ItemsAdapter();
                // Passing true for all four flags fills every cached section on first access;
                // later refreshes can pass false to keep sections they did not change.
                presenter.rebuildItems(adapter, true, true, true, true);
                return adapter;
            }
        }
        AdapterInitializer a1 = new AdapterInitializer();
        this.stateLazy = LazyKt.lazy(a1);
    }

    public abstract boolean isPurchased();

    public final ConfigData getConfig() {
        Resource configDataResource = (Resource) ((BillingViewModel) this.viewModelLazy.getValue()).purchases.getValue();
        if (configDataResource != null) {
            return (ConfigData) configDataResource.data;
        }
        return null;
    }

    public final BillingClientLifecycle getBillingClientLifecycle() {
        BillingClientLifecycle value = ((BillingViewModel) this.viewModelLazy.getValue()).billingLifecycle;
        if (value == null) {
            return null;
        }
        return value;
    }

    // Default-argument bridge: bits 2 and 4 of the mask reset the matching flags.
    public static void rebuildItemsDefaults$default(PurchaseFlowPresenter presenter, ItemsAdapter adapter, boolean rebuildPurchasedItems, boolean rebuildAlternativeItems, int mask) {
        if ((mask & 2) != 0) {
            rebuildPurchasedItems = false;
        }
        if ((mask & 4) != 0) {
            rebuildAlternativeItems = false;
        }
        // Known and other sections are never rebuilt through this bridge. For example, mask 6
        // forces both remaining flags to false, so the call only refills the adapter from the
        // cached lists.
        presenter.rebuildItems(adapter, false, rebuildPurchasedItems, rebuildAlternativeItems, false);
    }

    /**
     * Each flag recomputes one cached section: known features, purchase menu, alternative footer
     * or redeem rows. The adapter list is then rebuilt from whatever is cached, whether fresh or
     * from an earlier call.
     */
    public final void rebuildItems(ItemsAdapter adapter, boolean rebuildKnownItems, boolean rebuildPurchasedItems, boolean rebuildAlternativeItems, boolean rebuildOtherItems) {
        List items = adapter.items;
        // Cleared first so that every call replaces the adapter contents instead of appending to
        // them.
        items.clear();
        if (rebuildKnownItems) {
            // Labels are read from the fragment that encloses the concrete controller.
            Fragment dVar = this.host;
            featureItems = Arrays.asList(new FeatureItem[]{new FeatureItem(R.drawable.ic_sort_24dp, dVar.getString(R.string.permissions_view), dVar.getString(R.string.permissions_view_summary)), new FeatureItem(R.drawable.ic_outline_autorenew_24, dVar.getString(R.string.new_app_behavior), dVar.getString(R.string.new_app_behavior_summary)), new FeatureItem(R.drawable.ic_outline_description_24, dVar.getString(R.string.template), dVar.getString(R.string.template_summary)), new FeatureItem(R.drawable.ic_outline_backup_restore_24, dVar.getString(R.string.backup_and_restore), dVar.getString(R.string.backup_and_restore_summary))});
        }
        Lazy falseFlagLazy = this.falseFlag;
        if (rebuildPurchasedItems) {
            Fragment dVar = this.host;
            Context context = dVar.requireContext();
            ArrayList purchaseItems = new ArrayList<>();
            // A header string sits at the top of the purchase section, ahead of any product rows.
            purchaseItems.add(getConfig().getLocalization(0));
            // SKU details keyed by SKU. When this is null, no product rows are built, count stays
            // 0 and the fallback row is added.
            Map<String, SkuDetails> map = getBillingClientLifecycle().skuDetailsLiveData.getValue();
            int count;
            if (map != null) {
                ArrayList<SkuDetails> subscriptionList = new ArrayList<>();
                for (ServiceEntry product : getConfig().googleEntries) {
                    // Config entries decide which SKUs may appear; an entry is skipped if the
                    // billing client returned no details for its SKU.
                    if (product.isSubscription() && map.get(product.getSku()) != null) {
                        subscriptionList.add(map.get(product.getSku()));
                    }
                }
                // Rows follow the ordering set by PriceComparator, not the order of the config
                // entries.
                subscriptionList.sort(new PriceComparator<>());
                // Only the first subscription row carries the Google Play icon.
                boolean first = true;
                count = 0;
                for (SkuDetails details : subscriptionList) {
                    String period = formatPeriod(this, details.getSubscriptionPeriod());
                    String optString = details.getPrice();
                    String str;
                    // The trial suffix is built only when both the introductory-price period and
                    // the free-trial period are non-blank; otherwise an empty suffix is appended.
                    if (!StringsKt.isBlank(details.getIntroductoryPricePeriod())
                            && !StringsKt.isBlank(details.getFreeTrialPeriod())) {
                        Object[] args = new Object[3];
                        args[0] = formatPeriod(this, details.getFreeTrialPeriod());
                        String introductoryPrice = details.getIntroductoryPrice();
                        args[1] = formatPeriod(this, details.getIntroductoryPricePeriod());
                        args[2] = introductoryPrice;
                        // Format arguments are, in order: trial period label, introductory period
                        // label, introductory price.
                        str = String.format(getConfig().getLocalization(24), args);
                    } else {
                        str = "";
                    }
                    boolean enabled;
                    // For a purchased user, a row is disabled when a purchase's first SKU equals
                    // this SKU. For example, owning a purchase whose SKU list is [X] disables the
                    // row for X and leaves the others enabled.
                    if (isPurchased()) {
                        List<Purchase> purchases = getBillingClientLifecycle().purchasesLiveData.getValue();
                        Purchase matchedPurchase = null;
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                if (Objects.equals(details.getSku(), purchase.getSkus().get(0))) {
                                    matchedPurchase = purchase;
                                    break;
                                }
                            }
                        }
                        enabled = matchedPurchase == null;
                    } else {
                        enabled = true;
                    }
                    count++;
                    // The title and suffix are joined before HTML parsing. The subtitle formats
                    // the price and the readable period with Locale.ENGLISH.
                    purchaseItems.add(new PurchaseItem(first ? R.drawable.ic_billingclient_google_play_24dp : 0, HtmlCompat.fromHtml(getPlanTitle(this, details).concat(str), 0), String.format(Locale.ENGLISH, getConfig().getLocalization(18), new Object[]{optString, period}), enabled, new SubscribeClickHandler(this, details)));
                    first = false;
                }
                ArrayList<SkuDetails> oneTimeList = new ArrayList<>();
                // The lookup is invoked twice per entry: once to test for details and once to
                // fetch them for the list.
                MapLookupFunction oneTimeLookup = new MapLookupFunction(map);
                for (ServiceEntry product : getConfig().googleEntries) {
                    if (!product.isSubscription() && oneTimeLookup.invoke(product) != null) {
                        oneTimeList.add((SkuDetails) oneTimeLookup.invoke(product));
                    }
                }
                oneTimeList.sort(new PriceComparator<>());
                for (SkuDetails details : oneTimeList) {
                    count++;
                    // One-time rows pass no enabled flag and use a fixed period label from the
                    // config instead of a subscription period.
                    purchaseItems.add(new PurchaseItem(R.drawable.ic_billingclient_unlock_24, getPlanTitle(this, details), String.format(Locale.ENGLISH, getConfig().getLocalization(18), new Object[]{details.getPrice(), getConfig().getLocalization(17)}), new SubscribeClickHandler(this, details)));
                }
            } else {
                count = 0;
            }
            if (count == 0) {
                // Fallback row, shown when no product row was built, whether the map was missing
                // or no configured SKU had details.
                purchaseItems.add(new PurchaseItem(R.drawable.ic_billingclient_google_play_24dp, getConfig().getLocalization(0), "", new MenuClickHandler(this, 0)));
            }
            if (!isPurchased()) {
                // With the current lazies, trueFlag is always TRUE and falseFlag always FALSE, so
                // this help row is always added for a user who has not purchased.
                if ((Boolean) trueFlag.getValue() && !(Boolean) falseFlagLazy.getValue()) {
                    purchaseItems.add(new PurchaseItem(R.drawable.ic_billingclient_help_24dp, HtmlCompat.fromHtml(getConfig().getLocalization(2), 0), "", new DispatchingClickHandler(this)));
                }
                boolean playStoreEnabled = false;
                try {
                    // The lookup throws when the package is absent; the exception is swallowed,
                    // playStoreEnabled stays false and the second help row is omitted.
                    playStoreEnabled = context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
                } catch (Throwable unused) {
                }
                if (playStoreEnabled) {
                    purchaseItems.add(new PurchaseItem(R.drawable.ic_billingclient_help_24dp, HtmlCompat.fromHtml(getConfig().getLocalization(5), 0), "", new DispatchingAction(this)));
                }
            } else {
                // Purchased users get a tip line and a row that leads to managing the purchase on
                // Play, in place of the help rows.
                purchaseItems.add(dVar.getString(R.string.change_plan_to_lifetime_tip));
                purchaseItems.add(new PurchaseItem(R.drawable.ic_billingclient_google_play_24dp, dVar.getString(R.string.my_purchase_manage_on_play), "", new ManageOnPlayClickHandler()));
            }
            menuItems = purchaseItems;
        }
        if (rebuildAlternativeItems) {
            // Three entries: a header string, the Alipay row with its summary from config, and a
            // further row that calls MenuClickHandler with 1.
            Object[] alternativeItems = new Object[3];
            alternativeItems[0] = getConfig().getLocalization(1);
            alternativeItems[1] = new PurchaseItem(R.drawable.ic_billingclient_alipay_24dp, HtmlCompat.fromHtml(getConfig().getLocalization(1), 0), getConfig().alipayInfo.getSummary(), new PaymentClickHandler(this, 1));
            alternativeItems[2] = new PurchaseItem(0, getConfig().getLocalization(27), null, new MenuClickHandler(this, 1));
            footerItems = Arrays.asList(alternativeItems);
        }
        if (rebuildOtherItems) {
            Object[] otherItems = new Object[2];
            otherItems[0] = getConfig().getLocalization(9);
            otherItems[1] = new PurchaseItem(R.drawable.ic_billingclient_redeem_24dp, getConfig().getLocalization(10), null, new PaymentClickHandler(this, 0));
            redeemItems = Arrays.asList(otherItems);
        }
        // Assembly order is features, purchase menu, footer, then redeem. A purchased user sees
        // only the purchase menu, and the footer also requires falseFlag.
        if (!isPurchased()) {
            List<?> list = featureItems;
            items.addAll(list == null ? null : list);
        }
        ArrayList arrayList = menuItems;
        items.addAll(arrayList == null ? null : arrayList);
        if (!isPurchased() && (Boolean) falseFlagLazy.getValue()) {
            List<?> list2 = footerItems;
            items.addAll(list2 == null ? null : list2);
        }
        if (!isPurchased()) {
            List<?> list3 = redeemItems;
            items.addAll(list3 == null ? null : list3);
        }
    }

    /**
     * Maps ISO 8601 billing period codes to localized labels from the config. Any other code is
     * returned unchanged; for example, "P2Y" passes through as-is.
     */
    public static final String formatPeriod(PurchaseFlowPresenter presenter, String period) {
        switch (period) {
            case "P1W":
                return presenter.getConfig().getLocalization(11);
            case "P1M":
                return presenter.getConfig().getLocalization(13);
            case "P3M":
                return presenter.getConfig().getLocalization(14);
            case "P6M":
                return presenter.getConfig().getLocalization(15);
            case "P1Y":
                return presenter.getConfig().getLocalization(16);
            case "P2M":
                return presenter.getConfig().getLocalization(23);
            case "P3D":
                return presenter.getConfig().getLocalization(25);
            case "P4W":
                return presenter.getConfig().getLocalization(12);
            default:
                return period;
        }
    }

    /**
     * Subscriptions with a monthly, annual or three-month period get fixed plan names, and other
     * periods use the store title. Any type other than "subs" is named the lifetime plan.
     */
    public static final String getPlanTitle(PurchaseFlowPresenter presenter, SkuDetails details) {
        if (Objects.equals("subs", details.getType())) {
            String optString = details.getSubscriptionPeriod();
            switch (optString) {
                case "P1M":
                    return presenter.host.getString(R.string.purchase_monthly_plan);
                case "P1Y":
                    return presenter.host.getString(R.string.purchase_annual_plan);
                case "P3M":
                    return presenter.host.getString(R.string.purchase_seasonal_plan);
                default:
                    return details.getTitle();
            }
        } else {
            return presenter.host.getString(R.string.purchase_lifetime_plan);
        }
    }

    /**
     * Shows nothing when the host has no activity or it is finishing, so no dialog is attached to
     * a window that is going away. The message is the config's error template formatted with the
     * code, and LinkMovementMethod makes links inside it clickable.
     */
    public final void showError(int errorCode) {
        Activity activity = host.getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Codes 0 and 1 are success and user cancellation.
            if (errorCode != 0 && errorCode != 1) {
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(activity);
                alertDialog.setMessage(HtmlCompat.fromHtml(String.format(Locale.ENGLISH, getConfig().getLocalization(8), new Object[]{Integer.valueOf(errorCode)}), 0));
                alertDialog.setNeutralButton(android.R.string.ok, null);
                TextView textView = (TextView) alertDialog.show().findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Starts a purchase for details, upgrading from an owned subscription when one exists. Nothing
     * happens if the host activity is gone or finishing.
     */
    public final void launchPurchase(SkuDetails details) {
        Fragment host = this.host;
        Activity activity = host.getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Missing details produce an explanatory dialog instead of a billing flow.
            if (details == null) {
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(activity);
                alertDialog.setMessage(HtmlCompat.fromHtml(getConfig().getLocalization(7), 0));
                alertDialog.setNeutralButton(android.R.string.ok, null);
                TextView textView = (TextView) alertDialog.show().findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return;
            }
            ServiceEntry entry = null;
            // Finds the config entry for this SKU; entry stays null when the SKU is not
            // configured, which rules out the upgrade path below.
            Iterator<ServiceEntry> it = getConfig().googleEntries.iterator();
            while (it.hasNext()) {
                ServiceEntry candidate = it.next();
                if (Objects.equals(candidate.getSku(), details.getSku())) {
                    entry = candidate;
                    break;
                }
            }
            // An owned subscription is the one that a new subscription purchase replaces.
            List<Purchase> purchases = getBillingClientLifecycle().purchasesLiveData.getValue();
            Purchase currentPurchase = null;
            if (purchases != null) {
                // Takes the first purchase whose first SKU belongs to a configured subscription;
                // purchases of one-time products are skipped.
                for (Purchase purchase : purchases) {
                    ServiceEntry ownedSubscription = null;
                    for (ServiceEntry product : getConfig().googleEntries) {
                        if (product.isSubscription() && Objects.equals(product.getSku(), purchase.getSkus().get(0))) {
                            ownedSubscription = product;
                            break;
                        }
                    }
                    if (ownedSubscription != null) {
                        currentPurchase = purchase;
                        break;
                    }
                }
            }
            String purchaseToken;
            int prorationMode;
            // Replacement parameters are sent only when the target is a configured subscription
            // and one is already owned. For example, owning monthly and buying annual sends
            // monthly's token with proration mode 1, while buying a lifetime product sends no old
            // token.
            if (entry != null && entry.isSubscription() && currentPurchase != null) {
                purchaseToken = currentPurchase.getPurchaseToken();
                prorationMode = 1;
            } else {
                purchaseToken = null;
                prorationMode = 0;
            }
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details);
            if (purchaseToken != null) {
                params.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(purchaseToken).setReplaceSkusProrationMode(prorationMode).build());
            }
            // The response code is always passed on; showError silently ignores 0 and 1 and shows
            // a dialog for every other code.
            BillingResult result = getBillingClientLifecycle().billingClient.launchBillingFlow(host.requireActivity(), params.build());
            showError(result.getResponseCode());
        }
    }

    /**
     * The first call builds the adapter and fills every section; later calls return the same
     * instance.
     */
    public final ItemsAdapter getAdapter() {
        return (ItemsAdapter) stateLazy.getValue();
    }
}

package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import rikka.internal.billingclient.app.BillingClientLifecycle;

/**
 * Builds the rows of the purchase screen and starts a purchase. Rows are plain text entries and
 * item objects in one list, rebuilt section by section.
 */
public abstract class PurchaseFlowPresenter {
    /**
     * The section lists are kept between rebuilds. A section whose flag is false in rebuildItems
     * keeps its last list and is appended again as it was.
     */
    public ArrayList menuItems;
    public BillingSession currentProduct;
    public List<?> featureItems;
    public List<?> footerItems;
    /**
     * The initializer always yields FALSE, so the footer section is never appended and the help
     * row at the condition below is always offered while not purchased.
     */
    public final SynchronizedLazy falseFlag;

    public final androidx.fragment.app.d host;
    public List<?> redeemItems;
    public final ViewModelSource viewModelLazy;
    public final SynchronizedLazy stateLazy;

    public final SynchronizedLazy trueFlag;

    /**
     * Nothing is computed here. Each lazy runs its initializer on first getValue, so the config
     * and billing lifecycle are first read when the adapter is first requested.
     */
    public PurchaseFlowPresenter(androidx.fragment.app.d host) {
        this.host = host;
        this.viewModelLazy = BillingViewModels.lazyFor(host);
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
        TrueFlagInitializer b1 = new TrueFlagInitializer();
        this.trueFlag = new SynchronizedLazy<>(b1);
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
        this.falseFlag = new SynchronizedLazy<>(c1);
        final class AdapterInitializer extends Lambda implements Function0 {
            public AdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PurchaseFlowPresenter presenter = PurchaseFlowPresenter.this;
                ItemsAdapter adapter = new ItemsAdapter();
                // The first adapter build asks for every section. The config and the billing
                // lifecycle must both be loaded by then, or rebuildItems dereferences null.
                presenter.rebuildItems(adapter, true, true, true, true);
                return adapter;
            }
        }
        AdapterInitializer a1 = new AdapterInitializer();
        this.stateLazy = new SynchronizedLazy<>(a1);
    }

    public abstract boolean isPurchased();

    public final ConfigData getConfig() {
        // Null until the config live data holds a resource. Callers dereference the result without
        // checking.
        Resource configDataResource = (Resource) ((BillingViewModel) ((LazyViewModelSource) this.viewModelLazy).getValue()).configLiveData.getValue();
        if (configDataResource != null) {
            return (ConfigData) configDataResource.data;
        }
        return null;
    }

    /**
     * May return null before the view model has a lifecycle. Callers here dereference it directly.
     */
    public final BillingClientLifecycle getBillingClientLifecycle() {
        BillingClientLifecycle value = ((BillingViewModel) ((LazyViewModelSource) this.viewModelLazy).getValue()).billingClientLifecycle;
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
        // This path never rebuilds the known or other sections. Their earlier lists must already
        // exist, because they are appended again below.
        presenter.rebuildItems(adapter, false, rebuildPurchasedItems, rebuildAlternativeItems, false);
    }

    /**
     * Clears the adapter first, then appends sections in a fixed order: features, menu, footer,
     * redeem. The features, footer and redeem sections appear only while not purchased, and the
     * footer also needs falseFlag. A skipped section that was never built is still a null field,
     * and null is handed to addAll as it is.
     */
    public final void rebuildItems(ItemsAdapter adapter, boolean rebuildKnownItems, boolean rebuildPurchasedItems, boolean rebuildAlternativeItems, boolean rebuildOtherItems) {
        List items = adapter.items;
        // The list is emptied before any section is built, so an exception while building leaves
        // the adapter with no rows.
        items.clear();
        if (rebuildKnownItems) {
            // Labels are read from the fragment that encloses the concrete controller.
            androidx.fragment.app.d dVar = ((PurchaseController) this).fragment;
            featureItems = ArrayUtils.toList(new FeatureItem[]{new FeatureItem(R.drawable.ic_sort_24dp, dVar.趴在地板上(R.string.permissions_view), dVar.趴在地板上(R.string.permissions_view_summary)), new FeatureItem(R.drawable.ic_outline_autorenew_24, dVar.趴在地板上(R.string.new_app_behavior), dVar.趴在地板上(R.string.new_app_behavior_summary)), new FeatureItem(R.drawable.ic_outline_description_24, dVar.趴在地板上(R.string.template), dVar.趴在地板上(R.string.template_summary)), new FeatureItem(R.drawable.ic_outline_backup_restore_24, dVar.趴在地板上(R.string.backup_and_restore), dVar.趴在地板上(R.string.backup_and_restore_summary))});
        }
        SynchronizedLazy falseFlagLazy = this.falseFlag;
        if (rebuildPurchasedItems) {
            androidx.fragment.app.d dVar = this.host;
            Context context = dVar.j();
            ArrayList purchaseItems = new ArrayList<>();
            // Each list opens with a plain text entry from the config ahead of its rows.
            purchaseItems.add(getConfig().getText(0));
            Map<String, ItemInfo> map = getBillingClientLifecycle().skuDetails.getValue();
            int count;
            // With no loaded details, count stays 0 and only the fallback row below is offered.
            if (map != null) {
                // Rows follow SubscriptionComparator's order, not the order of the config
                // products, and only products the lookup finds in the details map take part.
                ListSequence subscriptionProducts = new ListSequence(getConfig().products);
                FilterSequence subscriptions = new FilterSequence<>(subscriptionProducts, true, SubscriptionFilter.INSTANCE);
                MappingSequence subscriptionDetails = new MappingSequence<>(subscriptions, new SubscriptionDetailsLookup(map));
                FilterSequence availableSubscriptions = new FilterSequence<>(subscriptionDetails, false, NotNullFilter.INSTANCE);
                SubscriptionComparator subscriptionComparator = new SubscriptionComparator<>();
                ArrayList subscriptionList = SequenceUtils.toArrayList(availableSubscriptions);
                ListUtils.sortWith(subscriptionList, subscriptionComparator);
                // Only the first subscription row carries the Google Play icon.
                boolean first = true;
                count = 0;
                for (ItemInfo details : (ArrayList<ItemInfo>) subscriptionList) {
                    // An unknown period code is shown as the raw code, for example "P2W".
                    String period = formatPeriod(this, details.json.optString("subscriptionPeriod"));
                    JSONObject jSONObject = details.json;
                    String optString = jSONObject.optString("price");
                    String str;
                    // Trial text is added only when both the introductory period and the free
                    // trial period are non-blank. For example, freeTrialPeriod "P3D" and
                    // introductoryPricePeriod "P1M" give text 24 formatted with (text 25, text 13,
                    // introductoryPrice).
                    if (!StringUtils.isBlank(jSONObject.optString("introductoryPricePeriod"))
                            && !StringUtils.isBlank(jSONObject.optString("freeTrialPeriod"))) {
                        Object[] args = new Object[3];
                        args[0] = formatPeriod(this, jSONObject.optString("freeTrialPeriod"));
                        String introductoryPrice = jSONObject.optString("introductoryPrice");
                        args[1] = formatPeriod(this, jSONObject.optString("introductoryPricePeriod"));
                        args[2] = introductoryPrice;
                        str = String.format(getConfig().getText(24), args);
                    } else {
                        str = "";
                    }
                    boolean enabled;
                    // Once purchased, a plan row is disabled when an owned purchase has the same
                    // SKU. With no purchases list, every row stays enabled.
                    if (isPurchased()) {
                        List<Purchase> purchases = (List<Purchase>) getBillingClientLifecycle().purchases.getValue();
                        Purchase matchedPurchase = null;
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                if (CommonUtils.areEqual(details.getSku(), CommonUtils.purchaseSku(purchase))) {
                                    matchedPurchase = purchase;
                                    break;
                                }
                            }
                        }
                        enabled = matchedPurchase == null;
                    } else {
                        enabled = true;
                    }
                    // Counts subscription and one-time rows together. Only a total of zero
                    // triggers the fallback row.
                    count++;
                    // The title is HTML-parsed after the trial text is appended. The subtitle is
                    // text 18 filled with (price, period).
                    purchaseItems.add(new PurchaseItem(first ? BillingDrawables.ic_billingclient_google_play_24dp : 0, MapUtils.fromHtml(getPlanTitle(this, details).concat(str), 0, null, 7), String.format(Locale.ENGLISH, getConfig().getText(18), new Object[]{optString, period}), enabled, new SubscribeClickHandler(this, 2, details)));
                    first = false;
                }
                ListSequence oneTimeProducts = new ListSequence(getConfig().products);
                FilterSequence oneTimeItems = new FilterSequence<>(oneTimeProducts, true, OneTimeFilter.INSTANCE);
                MappingSequence oneTimeDetails = new MappingSequence<>(oneTimeItems, new MapLookupFunction(map));
                FilterSequence availableOneTimeItems = new FilterSequence<>(oneTimeDetails, false, NotNullFilter.INSTANCE);
                OneTimeComparator oneTimeComparator = new OneTimeComparator<>();
                ArrayList oneTimeList = SequenceUtils.toArrayList(availableOneTimeItems);
                ListUtils.sortWith(oneTimeList, oneTimeComparator);
                for (ItemInfo details : (ArrayList<ItemInfo>) oneTimeList) {
                    count++;
                    // One-time rows put text 17 where subscriptions put their period.
                    purchaseItems.add(new PurchaseItem(BillingDrawables.ic_billingclient_unlock_24, getPlanTitle(this, details), String.format(Locale.ENGLISH, getConfig().getText(18), new Object[]{details.json.optString("price"), getConfig().getText(17)}), new ClickHandler(this, 2, details)));
                }
            } else {
                count = 0;
            }
            // Reached both when details are not loaded and when no config product matched a detail
            // entry.
            if (count == 0) {
                purchaseItems.add(new ActionItem(BillingDrawables.ic_billingclient_google_play_24dp, getConfig().getText(0), "", new MenuClickHandler(this, 0)));
            }
            if (!isPurchased()) {
                if ((Boolean) trueFlag.getValue() && !(Boolean) falseFlagLazy.getValue()) {
                    purchaseItems.add(new ActionItem(BillingDrawables.ic_billingclient_help_24dp, MapUtils.fromHtml(getConfig().getText(2), 0, null, 7), "", new DispatchingClickHandler(9, this)));
                }
                // Any failure, such as the Play Store package being absent, leaves the Play Store
                // row hidden.
                boolean playStoreEnabled = false;
                try {
                    playStoreEnabled = context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
                } catch (Throwable unused) {
                }
                if (playStoreEnabled) {
                    purchaseItems.add(new ActionItem(BillingDrawables.ic_billingclient_help_24dp, MapUtils.fromHtml(getConfig().getText(5), 0, null, 7), "", new DispatchingAction(8, this)));
                }
            } else {
                // Once purchased, the help rows are replaced by a tip and a row for managing the
                // purchase on Play.
                purchaseItems.add(dVar.趴在地板上(BillingStrings.change_plan_to_lifetime_tip));
                purchaseItems.add(new ActionItem(BillingDrawables.ic_billingclient_google_play_24dp, dVar.趴在地板上(BillingStrings.my_purchase_manage_on_play), "", new ManageOnPlayClickHandler()));
            }
            // Replaces the cached menu only after the whole list is built.
            menuItems = purchaseItems;
        }
        if (rebuildAlternativeItems) {
            Object[] alternativeItems = new Object[3];
            alternativeItems[0] = getConfig().getText(1);
            alternativeItems[1] = new ActionItem(BillingDrawables.ic_billingclient_alipay_24dp, MapUtils.fromHtml(getConfig().getText(1), 0, null, 7), getConfig().alipayInfo.getSummary(), new PaymentClickHandler(this, 1));
            alternativeItems[2] = new ActionItem(0, getConfig().getText(27), null, new MenuClickHandler(this, 1));
            footerItems = ArrayUtils.toList(alternativeItems);
        }
        if (rebuildOtherItems) {
            Object[] otherItems = new Object[2];
            otherItems[0] = getConfig().getText(9);
            otherItems[1] = new ActionItem(BillingDrawables.ic_billingclient_redeem_24dp, getConfig().getText(10), null, new PaymentClickHandler(this, 0));
            redeemItems = ArrayUtils.toList(otherItems);
        }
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
     * Maps an ISO 8601 period code to its config text, for example "P1Y" gives text 16. A missing
     * JSON field arrives as an empty string and is returned empty.
     */
    public static final String formatPeriod(PurchaseFlowPresenter presenter, String period) {
        switch (period) {
            case "P1W":
                return presenter.getConfig().getText(11);
            case "P1M":
                return presenter.getConfig().getText(13);
            case "P3M":
                return presenter.getConfig().getText(14);
            case "P6M":
                return presenter.getConfig().getText(15);
            case "P1Y":
                return presenter.getConfig().getText(16);
            case "P2M":
                return presenter.getConfig().getText(23);
            case "P3D":
                return presenter.getConfig().getText(25);
            case "P4W":
                return presenter.getConfig().getText(12);
            default:
                return period;
        }
    }

    /**
     * Monthly, annual and seasonal subscriptions get fixed strings. Other subscription periods use
     * the JSON "title". Every non-"subs" type is titled as lifetime.
     */
    public static final String getPlanTitle(PurchaseFlowPresenter presenter, ItemInfo details) {
        if (CommonUtils.areEqual("subs", details.getType())) {
            JSONObject jSONObject = details.json;
            String optString = jSONObject.optString("subscriptionPeriod");
            switch (optString) {
                case "P1M":
                    return presenter.host.趴在地板上(BillingStrings.purchase_monthly_plan);
                case "P1Y":
                    return presenter.host.趴在地板上(BillingStrings.purchase_annual_plan);
                case "P3M":
                    return presenter.host.趴在地板上(BillingStrings.purchase_seasonal_plan);
                default:
                    return jSONObject.optString("title");
            }
        } else {
            return presenter.host.趴在地板上(BillingStrings.purchase_lifetime_plan);
        }
    }

    /**
     * Shows nothing unless the host has an activity that is not finishing. The message is text 8
     * formatted with the code, and the link movement method keeps any links in it tappable.
     */
    public final void showError(int errorCode) {
        Activity activity = host.没收尾巴球();
        if (activity != null && !activity.isFinishing()) {
            // Codes 0 and 1 are success and user cancellation.
            if (errorCode != 0 && errorCode != 1) {
                MaterialAlertDialogBuilderCompat alertDialog = new MaterialAlertDialogBuilderCompat(activity);
                alertDialog.params.message = MapUtils.fromHtml(String.format(Locale.ENGLISH, getConfig().getText(8), new Object[]{Integer.valueOf(errorCode)}), 0, null, 7);
                alertDialog.setNeutralButtonRes(android.R.string.ok, null);
                TextView textView = (TextView) alertDialog.create().findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Every path that gets past the activity check ends in showError, or returns after the
     * missing-details dialog. An owned subscription with an empty token instead throws
     * IllegalArgumentException out of this method.
     */
    public final void launchPurchase(ItemInfo details) {
        androidx.fragment.app.d host = this.host;
        Activity activity = host.没收尾巴球();
        if (activity != null && !activity.isFinishing()) {
            // No details means the product list is not loaded. Text 7 is shown in place of a
            // purchase.
            if (details == null) {
                MaterialAlertDialogBuilderCompat alertDialog = new MaterialAlertDialogBuilderCompat(activity);
                alertDialog.params.message = MapUtils.fromHtml(getConfig().getText(7), 0, null, 7);
                alertDialog.setNeutralButtonRes(android.R.string.ok, null);
                TextView textView = (TextView) alertDialog.create().findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return;
            }
            ServiceEntry entry = null;
            Iterator<ServiceEntry> it = getConfig().products.iterator();
            while (it.hasNext()) {
                ServiceEntry candidate = it.next();
                if (CommonUtils.areEqual(candidate.getSku(), details.getSku())) {
                    entry = candidate;
                    break;
                }
            }
            // An owned subscription is the one that a new subscription purchase replaces.
            List<Purchase> purchases = (List<Purchase>) getBillingClientLifecycle().purchases.getValue();
            Purchase currentPurchase = null;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    ServiceEntry ownedSubscription = null;
                    for (ServiceEntry product : getConfig().products) {
                        if (product.isSubscription() && CommonUtils.areEqual(product.getSku(), CommonUtils.purchaseSku(purchase))) {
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
            // A replacement happens only when the requested item is itself a config subscription.
            // Buying a one-time item while subscribed is a plain purchase with prorationMode 0.
            if (entry != null && entry.isSubscription() && currentPurchase != null) {
                purchaseToken = currentPurchase.getPurchaseToken();
                if (TextUtils.isEmpty(purchaseToken) && TextUtils.isEmpty(null)) {
                    throw new IllegalArgumentException("Old SKU purchase token/id must be provided.");
                }
                prorationMode = 1;
            } else {
                purchaseToken = null;
                prorationMode = 0;
            }
            // Always holds exactly the one requested item.
            ArrayList<ItemInfo> skusToUpdate = new ArrayList<>();
            skusToUpdate.add(details);
            if (skusToUpdate.isEmpty()) {
                throw new IllegalArgumentException("SkuDetails must be provided.");
            }
            for (ItemInfo sku : skusToUpdate) {
                if (sku == null) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }
            }
            if (skusToUpdate.size() > 1) {
                ItemInfo firstSku = skusToUpdate.get(0);
                String firstType = firstSku.getType();
                for (ItemInfo sku : skusToUpdate) {
                    if (!firstType.equals("play_pass_subs") && !sku.getType().equals("play_pass_subs") && !firstType.equals(sku.getType())) {
                        throw new IllegalArgumentException("SKUs should have the same type.");
                    }
                }
                String packageName = firstSku.json.optString("packageName");
                for (ItemInfo sku : skusToUpdate) {
                    if (!firstType.equals("play_pass_subs") && !sku.getType().equals("play_pass_subs") && !packageName.equals(sku.json.optString("packageName"))) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            }
            PurchaseParams params = new PurchaseParams();
            // A non-empty packageName counts as an extra parameter in the capability check below.
            params.hasPackageName = !skusToUpdate.get(0).json.optString("packageName").isEmpty();
            params.accountId = null;
            params.profileId = null;
            params.oldPurchaseToken = purchaseToken;
            params.prorationMode = prorationMode;
            params.skuDetailsList = skusToUpdate;
            params.vrPurchaseFlow = false;
            BillingClientLifecycle lifecycle = getBillingClientLifecycle();
            Activity launchActivity = host.h();
            BillingClientCore client = lifecycle.billingClient;
            Tag result;
            launch:
            {
                // Checks run in this order, and the first unsupported feature is the result
                // reported. Each failure is passed to notifyResult and then to showError.
                if (!client.isReady()) {
                    result = BillingLogs.SERVICE_DISCONNECTED;
                    client.notifyResult(result);
                } else {
                    ArrayList arrayList = new ArrayList<>();
                    arrayList.addAll(params.skuDetailsList);
                    ItemInfo firstDetails = (ItemInfo) arrayList.get(0);
                    String skuType = firstDetails.getType();
                    // Replacing a subscription sets prorationMode 1, so that flow always needs
                    // extraParamsSupported.
                    boolean hasExtraParams = params.vrPurchaseFlow || params.accountId != null || params.profileId != null || params.prorationMode != 0 || params.hasPackageName;
                    if (skuType.equals("subs") && !client.subscriptionsSupported) {
                        Log2.warn("BillingClient", "Current client doesn't support subscriptions.");
                        result = BillingLogs.SUBSCRIPTIONS_NOT_SUPPORTED;
                        client.notifyResult(result);
                    } else if (hasExtraParams && !client.extraParamsSupported) {
                        Log2.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                        result = BillingLogs.EXTRA_PARAMS_NOT_SUPPORTED;
                        client.notifyResult(result);
                    } else if (arrayList.size() > 1 && !client.multiItemSupported) {
                        Log2.warn("BillingClient", "Current client doesn't support multi-item purchases.");
                        result = BillingLogs.MULTI_ITEM_NOT_SUPPORTED;
                        client.notifyResult(result);
                    } else {
                        // Builds the log text, e.g. "a, b" for two items, or the item's own string
                        // for one.
                        String skuNames = "";
                        for (int i = 0; i < arrayList.size(); i++) {
                            String prefix = String.valueOf(skuNames);
                            String sku = String.valueOf(arrayList.get(i));
                            skuNames = StringBuilderUtils.concat(new StringBuilder(prefix.length() + sku.length()), prefix, sku);
                            if (i < arrayList.size() - 1) {
                                skuNames = String.valueOf(skuNames).concat(", ");
                            }
                        }
                        Log2.info("BillingClient", "Constructing buy intent for " + skuNames + ", item type: " + skuType);
                        Handler handler = client.handler;
                        Future future;
                        if (client.extraParamsSupported) {
                            boolean api9Supported = client.api9Supported;
                            boolean pendingPurchasesEnabled = client.pendingPurchasesEnabled;
                            // Only non-default values go into the bundle, so a plain purchase
                            // sends little beyond the library version.
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", client.libraryVersion);
                            if (params.prorationMode != 0) {
                                bundle.putInt("prorationMode", params.prorationMode);
                            }
                            if (!TextUtils.isEmpty(params.accountId)) {
                                bundle.putString("accountId", params.accountId);
                            }
                            if (!TextUtils.isEmpty(params.profileId)) {
                                bundle.putString("obfuscatedProfileId", params.profileId);
                            }
                            if (params.vrPurchaseFlow) {
                                bundle.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(params.oldPurchaseToken)) {
                                bundle.putString("oldSkuPurchaseToken", params.oldPurchaseToken);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // Pending purchases are requested only when the client both supports
                            // API 9 and has them enabled.
                            if (api9Supported && pendingPurchasesEnabled) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            ArrayList<String> serializedDocIds = new ArrayList<>();
                            int size = arrayList.size();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            boolean hasSerializedDocId = false;
                            // Offer ids, offer types, offer id tokens and doc ids get one entry
                            // per item, even when empty, so index i matches item i.
                            // skuDetailsTokens holds only the non-empty tokens and does not keep
                            // that alignment.
                            for (int i2 = 0; i2 < size; i2++) {
                                ItemInfo skuDetails = (ItemInfo) arrayList.get(i2);
                                boolean noToken = skuDetails.json.optString("skuDetailsToken").isEmpty();
                                JSONObject jSONObject2 = skuDetails.json;
                                if (!noToken) {
                                    skuDetailsTokens.add(jSONObject2.optString("skuDetailsToken"));
                                }
                                String jsonDetails = skuDetails.originalJson;
                                String offerIdToken = "";
                                try {
                                    // The token is read from originalJson. A parse failure leaves
                                    // it empty, as if the item had none.
                                    offerIdToken = new JSONObject(jsonDetails).optString("offer_id_token");
                                } catch (JSONException e) {
                                }
                                String offerId = jSONObject2.optString("offer_id");
                                int optInt = jSONObject2.optInt("offer_type");
                                String serializedDocId = jSONObject2.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(optInt));
                                hasOfferType |= optInt != 0;
                                hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                serializedDocIds.add(serializedDocId);
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            // An item carrying an offer id token cannot be bought on a client
                            // without support for it. The launch stops before any request is made.
                            if (hasOfferIdToken) {
                                if (!client.offerIdTokenSupported) {
                                    result = BillingLogs.OFFER_ID_TOKEN_NOT_SUPPORTED;
                                    client.notifyResult(result);
                                    break launch;
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (hasSerializedDocId) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                            }
                            JSONObject jSONObject3 = firstDetails.json;
                            boolean hasSkuPackageName;
                            if (!TextUtils.isEmpty(jSONObject3.optString("packageName"))) {
                                bundle.putString("skuPackageName", jSONObject3.optString("packageName"));
                                hasSkuPackageName = true;
                            } else {
                                hasSkuPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // The first item travels as firstDetails, so only the items from index
                            // 1 on are listed as additional.
                            if (arrayList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(arrayList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(arrayList.size() - 1);
                                for (int i3 = 1; i3 < arrayList.size(); i3++) {
                                    additionalSkus.add(((ItemInfo) arrayList.get(i3)).getSku());
                                    additionalSkuTypes.add(((ItemInfo) arrayList.get(i3)).getType());
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                            // The proxy package comes from the launching activity's intent. If
                            // that package is not installed, its version is sent as "package not
                            // found".
                            if (!TextUtils.isEmpty(launchActivity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = launchActivity.getIntent().getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion", client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e1) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // API 15 needs both client support and a packageName on the first
                            // item. For example, api15Supported with no packageName but
                            // api9Supported gives 9.
                            int apiVersion;
                            if (client.api15Supported && hasSkuPackageName) {
                                apiVersion = 15;
                            } else if (client.api9Supported) {
                                apiVersion = 9;
                            } else {
                                apiVersion = params.vrPurchaseFlow ? 7 : 6;
                            }
                            // Both paths pass 5000 ms to executeAsync, and get below waits up to
                            // 5000 ms again, blocking the calling thread meanwhile.
                            future = client.executeAsync(new BuyIntentExtraParamsCallable(client, apiVersion, firstDetails, skuType, params, bundle), 5000L, null, handler);
                        } else {
                            future = client.executeAsync(new BuyIntentCallable(client, firstDetails, skuType), 5000L, null, handler);
                        }
                        try {
                            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = Log2.getResponseCode(buyIntentBundle, "BillingClient");
                            String debugMessage = Log2.getDebugMessage(buyIntentBundle, "BillingClient");
                            // A non-zero code is reported with the service's debug message.
                            // showError then shows it unless the code is 1.
                            if (responseCode != 0) {
                                Log2.warn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                result = new Tag();
                                result.code = responseCode;
                                result.message = debugMessage;
                                client.notifyResult(result);
                                break launch;
                            }
                            // The buy PendingIntent from the response is handed to
                            // ProxyBillingActivity, which is started from the launching activity.
                            Intent intent = new Intent(launchActivity, ProxyBillingActivity.class);
                            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                            launchActivity.startActivity(intent);
                        } catch (TimeoutException | CancellationException e2) {
                            Log2.warn("BillingClient", "Time out while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                            result = BillingLogs.SERVICE_TIMEOUT;
                            client.notifyResult(result);
                            break launch;
                        } catch (Exception e3) {
                            Log2.warn("BillingClient", "Exception while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                            result = BillingLogs.SERVICE_DISCONNECTED;
                            client.notifyResult(result);
                            break launch;
                        }
                        // Set only after the purchase activity was started. It still passes
                        // through showError, which stays silent for codes 0 and 1.
                        result = BillingLogs.OK;
                    }
                }
            }
            showError(result.code);
        }
    }

    /**
     * The first call builds every section. Later calls return the same adapter, whose rows change
     * only through rebuildItems.
     */
    public final ItemsAdapter getAdapter() {
        return (ItemsAdapter) stateLazy.getValue();
    }
}

package rikka.appops

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rikka.appops.app.AppOpsApplication
import rikka.internal.billingclient.app.BillingClientLifecycle
import rikka.internal.billingclient.app.`GoogleBillingHelperImpl$checkOnce$billingLifecycle$1`

class GooglePlayBilling(key: String, defaultKey: String, fallbackValue: String, suffix: String, value: String, secondaryKey: String) : ConfigEntry(key, defaultKey, fallbackValue, suffix, value, secondaryKey) {


    @JvmField
    val PREF_KEY_CONSUMED_TOKENS = "2arjxSaBkdwTPcsd"
    lateinit var lifecycle: BillingClientLifecycle

    override fun isExpired(): Boolean {
        val expire = getExpiryTime()
        return expire > 0 && System.currentTimeMillis() >= expire.plus(86400 * 1000)
    }

    override fun hasSuffix(): Boolean {
        return !isExpired() && suffix.length > 24
    }
    override fun getVersion(): Int = R.string.billing_method_google_play

    override fun clearState(editor: PreferenceStore.PreferenceEditor) {
        super.clearState(editor)
        (editor as SharedPreferenceStore.SharedPreferenceEditor).editor.remove(PREF_KEY_CONSUMED_TOKENS)
    }
    fun handlePurchases(lifecycle: BillingClientLifecycle, purchases: List<Purchase>?) {
        purchases?.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                val pending = purchase.purchaseState == Purchase.PurchaseState.PENDING
                if (!pending) {
                    lifecycle.acknowledgePurchase(purchase.purchaseToken)
                }
            }
        }

        GlobalScope.launch(Dispatchers.IO) {
            val oldSuffix = suffix
            var newSuffix = ""
            val oldHasSuffix = hasSuffix()
            val oldExpiryTime = getExpiryTime()
            var newToken = ""
            val oldAutoRenewing = isSubscribedLive()

            val preferenceStore = AppGlobals.preferenceStore
            val consumedTokens = CompactSet<String>(
                preferenceStore.getStringSet(PREF_KEY_CONSUMED_TOKENS, setOf(suffix)) ?: setOf(suffix)
            )

            var finalPurchase: Purchase? = null
            var latestExpiryTime = -1L
            var hasValidPurchase = false
            var autoRenewing = false

            if (purchases != null) {
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        continue
                    }

                    val consumed = consumedTokens.contains(purchase.purchaseToken)

                    // first: whether the purchase counts as valid, second: the server's answer when verified
                    val result = run {
                        val response = try {
                            AppGlobals.paymentService.verifyGoogleToken(
                                AppGlobals.application.packageName,
                                purchase.skus[0],
                                purchase.purchaseToken
                            ).execute()
                        } catch (ignored: Throwable) {
                            return@run Pair(consumed, null)
                        }
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            when (body.code) {
                                0 -> {
                                    AppGlobals.scheduleRefresh()
                                    Pair(true, body)
                                }
                                2 -> Pair(consumed, null)
                                else -> Pair(false, null)
                            }
                        } else {
                            Pair(consumed, null)
                        }
                    }

                    if (result.first) {
                        if (consumedTokens.add(purchase.purchaseToken)) {
                            val editor = AppGlobals.preferenceStore.edit()
                            (editor as SharedPreferenceStore.SharedPreferenceEditor).editor.remove(PREF_KEY_CONSUMED_TOKENS)
                            editor.editor.putStringSet(PREF_KEY_CONSUMED_TOKENS, consumedTokens)
                            editor.apply()
                        }

                        val body = result.second
                        if (body != null && latestExpiryTime != 0L) {
                            val expire = body.expire
                            // an expiry time of 0 never runs out and wins over any other
                            if (expire == 0L || expire > latestExpiryTime) {
                                newToken = body.token ?: ""
                                autoRenewing = purchase.isAutoRenewing
                                finalPurchase = purchase
                                newSuffix = purchase.skus[0] + "@@@" + purchase.purchaseToken
                                latestExpiryTime = expire
                            }
                        }

                        hasValidPurchase = true
                    }
                }
            }

            val editor = AppGlobals.preferenceStore.edit()
            if (hasValidPurchase) {
                val purchase = finalPurchase ?: purchases!![0]
                editor.putString(purchaseKey, purchase.skus[0] + "@@@" + purchase.purchaseToken)
                    .putString(orderIdKey, purchase.orderId)
                    .putLong(purchaseTimeKey, purchase.purchaseTime)

                if (latestExpiryTime != -1L) {
                    editor.putLong(expiryTimeKey, latestExpiryTime)
                        .putString(tokenKey, newToken)
                        .putBoolean(autoRenewingKey, autoRenewing)
                }

                purchase.skus[0]
                purchase.purchaseToken
                purchase.purchaseTime
                newToken
            } else {
                (editor as SharedPreferenceStore.SharedPreferenceEditor).editor
                    .remove(purchaseKey)
                    .remove(orderIdKey)
                    .remove(purchaseTimeKey)
                    .remove(expiryTimeKey)
                    .remove(tokenKey)
                    .remove(autoRenewingKey)
            }
            editor.apply()

            if (oldHasSuffix != hasValidPurchase ||
                oldSuffix != newSuffix ||
                (oldExpiryTime != latestExpiryTime && latestExpiryTime != -1L) ||
                oldAutoRenewing != autoRenewing
            ) {
                AppGlobals.updateScheduleDefault(true, 2)
            }
        }
    }


    suspend fun checkOnce(
        application: AppOpsApplication,
        onSetupFinished: (BillingClientLifecycle) -> Unit,
        onPurchasesUpdated: (BillingClientLifecycle, List<Purchase>?) -> Unit
    ): BillingClientLifecycle {
        val billingLifecycle = `GoogleBillingHelperImpl$checkOnce$billingLifecycle$1`(application, onSetupFinished, onPurchasesUpdated)
        billingLifecycle.create()

        withContext(Dispatchers.Main) {
            lifecycle = billingLifecycle
        }
        return billingLifecycle
    }
}

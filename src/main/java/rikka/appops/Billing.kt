package rikka.appops

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The three ways to pay, each a purchase record in the local purchase store, and the key of the
 * time the records were last checked.
 */
object Billing {

    @JvmField
    val googlePlay = GooglePlayBilling("google_sku", "google_order_id", "google_purchase_time", "google_expiry_time", "google_token", "google_auto_renewing")

    @JvmField
    val alipay = AlipayBilling()

    @JvmField
    val redeemCode = RedeemCodeBilling()

    fun lastCheckKey(): String = "last_purchase_check"
}

/** An Alipay order: its id, verified again with the payment server once verifyTimeKey's time is reached. */
class AlipayBilling : ConfigEntry("alipay_sku", "alipay_order_id", "alipay_purchase_time", "alipay_expiry_time", "alipay_token", "alipay_auto_renewing") {
    val accountId = "unlock"
    val verifyTimeKey = "alipay_verify_time"

    fun orderId(): String = valueString

    override fun getVersion(): Int = R.string.billing_method_alipay
}

/** A redeem code, verified again with the payment server once verifyTimeKey's time is reached. */
class RedeemCodeBilling : ConfigEntry("redeem_sku", "redeem_code", "redeem_time", "redeem_expiry_time", "redeem_token", "redeem_auto_renewing") {
    val accountId = "unlock"
    val verifyTimeKey = "redeem_verify_time"

    fun code(): String = valueString

    override fun getVersion(): Int = R.string.billing_method_redeem
}

/**
 * The payment server's answer on a saved record: verified keeps it, with the token and expiry the
 * server gives, until the next check a day later; refused removes it. Either is told on the
 * record's state. A failed call changes nothing.
 */
open class VerifyCallback(private val entry: ConfigEntry, private val verifyTimeKey: String, private val state: MutableLiveValue<Any?>) : Callback<VerifyResponse> {

    override fun onResponse(call: Call<VerifyResponse>, response: Response<VerifyResponse>) {
        val body = response.body()
        if (!response.isSuccessful || body == null) return
        val editor = AppGlobals.getPreferenceStore().edit()
        if (body.code == 0) {
            editor.putString(entry.fallbackValue, body.token ?: "")
            editor.putLong(entry.secondaryKey, body.expire)
            editor.putLong(verifyTimeKey, System.currentTimeMillis() + 86400000L)
        } else {
            entry.removeFrom(editor)
        }
        editor.apply()
        AppGlobals.setValueSafely(state, body.code)
    }

    override fun onFailure(call: Call<VerifyResponse>, t: Throwable) {
    }
}

class AlipayVerifyCallback(alipay: AlipayBilling) : VerifyCallback(alipay, alipay.verifyTimeKey, AppGlobals.orderState)

class RedeemVerifyCallback(redeem: RedeemCodeBilling) : VerifyCallback(redeem, redeem.verifyTimeKey, AppGlobals.redeemState())

/** Each change of a record's state refreshes the values derived from the purchase records. */
object PurchaseStateHandler : (Any?) -> Unit {
    override fun invoke(value: Any?) = AppGlobals.scheduleRefresh()
}

object StatusHandler : (Any?) -> Unit {
    override fun invoke(value: Any?) = AppGlobals.scheduleRefresh()
}

object LicenseHandler : (Any?) -> Unit {
    override fun invoke(value: Any?) = AppGlobals.scheduleRefresh()
}

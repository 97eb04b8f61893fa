/*
 * Checks whether a trade number looks plausible, and asks a license server to verify or register
 * it for this device. verifyPayment and registerPayment follow the same path. Each validates the
 * number and returns UNVERIFIED after a short pause if it fails. Otherwise it posts product, trade
 * number, ANDROID_ID and device model as a form through sendPost. sendPost turns the HTTP reply
 * into an AlipayPaymentResult: a 200 body is parsed by Gson, and any other status becomes ERROR.
 * In the callers, an IOException also becomes ERROR.
 */
package rikka.appops.payment.alipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.t;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import rikka.appops.TradeNumbers;
import rikka.appops.utils.IOUtils;

public class AlipayPaymentUtils {

    /**
     * Checks the stored number from TradeNumbers with the same format rules, without contacting
     * the server.
     */
    public static boolean hasValidTradeNo() {
        return isValidTradeNo(TradeNumbers.getTradeNo());
    }

    // a trade number is 32 chars and starts with a yyyyMMdd date no earlier than 2016-12-09
    public static boolean isValidTradeNo(String tradeNo) {
        // A null value or any length other than 32 is rejected first, so the substrings below
        // cannot go out of range.
        if (tradeNo == null || tradeNo.length() != 32) {
            return false;
        }

        int yyyy;
        int MM;
        int dd;

        // Only the first eight characters are parsed. A non-numeric prefix makes parseInt throw,
        // which counts as invalid, and the other 24 characters are never checked.
        try {
            yyyy = Integer.parseInt(tradeNo.substring(0, 4));
            MM = Integer.parseInt(tradeNo.substring(4, 6));
            dd = Integer.parseInt(tradeNo.substring(6, 8));
        } catch (Exception e) {
            return false;
        }
        // In 2016 only December 9 to 31 passes, so "20161208..." fails on dd 8. Later years accept
        // month 1-12 and day 1-31, so "20170231..." passes. Years before 2016 fail.
        if (yyyy == 2016) {
            if (MM != 12 || dd < 9) {
                return false;
            }
        } else if (yyyy > 2016) {
            if ((MM < 1 || MM > 12) || (dd < 1 || dd > 31)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Holds one of the three status codes plus a message, and sendPost fills it from JSON by field
     * name through Gson.
     */
    @Keep
    public static class AlipayPaymentResult {

        @Keep
        public static final int VERIFIED = 0;
        @Keep
        public static final int UNVERIFIED = 1;
        @Keep
        public static final int ERROR = 2;

        private final int result;
        private final String message;

        public AlipayPaymentResult(int result, String message) {
            this.result = result;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getResult() {
            return result;
        }

        public boolean verified() {
            return result == VERIFIED;
        }

        public boolean unverified() {
            return result == UNVERIFIED;
        }
    }

    public static String getTradeNo() {
        return TradeNumbers.getTradeNo();
    }

    /**
     * The server receives this ANDROID_ID value as the device parameter.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static AlipayPaymentResult verifyPayment(Context context) {
        // An invalid local number returns UNVERIFIED after about 200 ms without any network call.
        // An interrupt just ends the pause early.
        if (!isValidTradeNo(getTradeNo())) {

            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }

            return new AlipayPaymentResult(AlipayPaymentResult.UNVERIFIED, "没有查询到订单号");
        }

        Map<String, String> params = new HashMap<>();
        params.put("product", "appops");
        params.put("tradeNo", getTradeNo());
        params.put("device", getDeviceId(context));
        params.put("deviceName", Build.MODEL);

        // An IOException from sendPost, such as a timeout, is printed and turned into an ERROR
        // result instead of being thrown.
        try {
            return sendPost("https://api.license-server.example/v2/payment/verify/", params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new AlipayPaymentResult(AlipayPaymentResult.ERROR, "无法连接服务器");
    }

    /**
     * Same flow as verifyPayment, but the caller supplies the trade number and it goes to the
     * register endpoint.
     */
    public static AlipayPaymentResult registerPayment(Context context, String tradeNo) {
        if (!isValidTradeNo(tradeNo)) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            return new AlipayPaymentResult(AlipayPaymentResult.UNVERIFIED, "没有查询到订单号");
        }

        Map<String, String> params = new HashMap<>();
        params.put("product", "appops");
        params.put("tradeNo", tradeNo);
        params.put("device", getDeviceId(context));
        params.put("deviceName", Build.MODEL);

        try {
            return sendPost("https://api.license-server.example/v2/payment/register/", params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new AlipayPaymentResult(AlipayPaymentResult.ERROR, "无法连接服务器");
    }

    private static AlipayPaymentResult sendPost(String uri, Map<String, String> params) throws IOException {
        // Builds a form body in which each key and value is URL-encoded as UTF-8 and pairs are
        // joined by '&'. HashMap order is unspecified, so parameter order can vary, and a null
        // value is sent as the text "null".
        StringBuilder postDataBuilder = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (postDataBuilder.length() != 0) {
                postDataBuilder.append('&');
            }
            postDataBuilder.append(URLEncoder.encode(p.getKey(), "UTF-8"));
            postDataBuilder.append('=');
            postDataBuilder.append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }

        byte[] postData = postDataBuilder.toString().getBytes("UTF-8");
        URL url = new URL(uri);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        AlipayPaymentResult result;

        // Connect and read each wait up to 10 seconds, so one call can block the calling thread
        // for roughly 20 seconds.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        os.write(postData);

        conn.connect();

        int code = conn.getResponseCode();

        String raw;

        // A status below 400 is read from the normal stream, and anything else from the error
        // stream.
        if (code < 400) {
            raw = IOUtils.toString(conn.getInputStream());
        } else {
            raw = IOUtils.toString(conn.getErrorStream());
        }

        // Only 200 is parsed as JSON. A malformed body is reported to Firebase Crash and becomes
        // ERROR, and every other status yields ERROR with the stream read again as the message.
        if (code == HttpURLConnection.HTTP_OK) {
            try {
                result = new Gson().fromJson(raw, AlipayPaymentResult.class);
            } catch (t e) {
                FirebaseCrash.report(e);
                result = new AlipayPaymentResult(AlipayPaymentResult.ERROR, "处理返回的结果出错");
            }
        } else if (code < 400) {
            result = new AlipayPaymentResult(AlipayPaymentResult.ERROR, IOUtils.toString(conn.getInputStream()));
        } else {
            result = new AlipayPaymentResult(AlipayPaymentResult.ERROR, IOUtils.toString(conn.getErrorStream()));
        }

        return result;
    }
}

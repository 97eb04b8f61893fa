/*
 * OkHttp interceptor that judges whether the device is online and, when it is not, asks for the
 * response from the HTTP cache. The connectivity check runs only when the context belongs to the
 * "rikka.appops" package. Otherwise it reports an IllegalStateException and the request is handled
 * as offline. The device counts as online if the active network has a Wi-Fi, cellular or Ethernet
 * transport, or if looking up its capabilities throws. Offline requests are first sent with an
 * only-if-cached header. If the cache can't satisfy them they are sent again without that header.
 */
package rikka.appops;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class OfflineCacheInterceptor implements Interceptor {

    public final Context context;

    public final ConnectivityManager connectivityManager;

    public OfflineCacheInterceptor(Context appOpsApplication) {
        super();
        this.context = appOpsApplication;
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        this.connectivityManager = (ConnectivityManager) appOpsApplication.getSystemService("connectivity");
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        int sdk = Build.VERSION.SDK_INT;
        Context context = this.context;
        // Stays false on both bad-context paths and when there is no active network, so those
        // cases take the cache branch below.
        boolean connected = false;
        // On API 29 and above the op package is checked first; if it matches, the else-if still
        // checks the plain package name, so both must equal "rikka.appops".
        if (sdk >= 29 && !Objects.equals("rikka.appops", context.getOpPackageName())) {
            String packageName = context.getPackageName();
            String opPackageName = context.getOpPackageName();
            String message = "Use bad context " + context + " (pkg=" + packageName + ", op=" + opPackageName
                    + ") to create ConnectivityManager";
            ErrorReporter.report(new IllegalStateException(message));
        } else if (!Objects.equals("rikka.appops", context.getPackageName())) {
            String packageName = context.getPackageName();
            String message = "Use bad context " + context + " (pkg=" + packageName + ") to create ConnectivityManager";
            ErrorReporter.report(new IllegalStateException(message));
        } else {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // With no active network the device is treated as offline.
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = null;
                boolean failed = false;
                try {
                    capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                } catch (Throwable e) {
                    // A failed lookup counts as connected.
                    failed = true;
                    boolean ignored = false;
                    if (e instanceof SecurityException) {
                        String errorMessage = e.getMessage();
                        // A SecurityException whose message starts with this prefix goes
                        // unreported but still counts as connected.
                        ignored = errorMessage != null && errorMessage.startsWith("Package android does not belong to");
                    }
                    if (!ignored) {
                        ErrorReporter.report(e);
                    }
                }
                // && binds tighter than ||, so a failed lookup alone yields true; otherwise the
                // capabilities must be non-null and have one of the three transports.
                connected = failed || capabilities != null
                        && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
        }
        Request request = chain.request();
        Response response;
        if (!connected) {
            // Offline: answer from the cache, and retry without the header when nothing is cached.
            Request.Builder builder = request.newBuilder();
            // max-stale set to Integer.MAX_VALUE accepts a cached response of any age.
            builder.header("Cache-Control", "public, only-if-cached, max-stale=2147483647");
            response = chain.proceed(builder.build());
            // OkHttp returns 504 when only-if-cached finds nothing usable in the cache.
            if (response.code() == 504) {
                // Reusing the builder keeps the request otherwise the same, so the retry goes to
                // the network as a normal request.
                builder.removeHeader("Cache-Control");
                response = chain.proceed(builder.build());
            }
        } else {
            response = chain.proceed(request);
        }
        return response;
    }
}

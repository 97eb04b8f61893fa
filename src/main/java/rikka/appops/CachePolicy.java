package rikka.appops;

import okhttp3.CacheControl;

/**
 * The Cache-Control that DeviceHeaderInterceptor puts on every request of the payment service's
 * Retrofit (RetrofitFactory). Purchase configs and payment verifications must come from the
 * backend each time, and that client keeps no cache (only-if-cached would always fail there), so
 * it is no-cache.
 */
public final class CachePolicy {
    public static final CacheControl cacheControl = CacheControl.FORCE_NETWORK;
}

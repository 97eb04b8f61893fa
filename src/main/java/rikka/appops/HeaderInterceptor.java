/*
 * An OkHttp interceptor that rebuilds each outgoing request with three identifying headers taken
 * from the constructor, then passes it on down the chain.
 */
package rikka.appops;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the app and its version on every request to the backend.
 */
public final class HeaderInterceptor implements Interceptor {

    public final String packageName;
    public final String versionName;
    public final String versionCode;

    public HeaderInterceptor(String packageName, String versionName, String versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any earlier value of that name; a null versionName is sent as an empty
        // string, while versionCode must be non-null because OkHttp rejects null header values.
        return chain.proceed(chain.request().newBuilder()
                .header("Package", packageName)
                .header("VersionName", versionName != null ? versionName : "")
                .header("Version", versionCode)
                .build());
    }
}

package rikka.appops;

import android.os.Build;
import android.text.TextUtils;

import com.microsoft.appcenter.AppCenter;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class DeviceHeaderInterceptor implements Interceptor {
  public static String manufacturer;
  public static String model;
  public static String deviceName;
  public final RetrofitFactory settings;

  static {
    // A blank build field becomes the literal "null", so the prefix check below and the headers
    // never see null.
    String m = Build.MANUFACTURER;
    if (!TextUtils.isEmpty(m)) {
      manufacturer = m;
    } else {
      manufacturer = "null";
    }

    m = Build.MODEL;
    if (!TextUtils.isEmpty(m)) {
      model = m;
    } else {
      model = "null";
    }

    // The manufacturer is left out when the model already starts with it, ignoring case. With
    // manufacturer "abc" and model "abc 1" this gives "Abc 1". With model "X2" it gives "Abc X2".
    if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
      deviceName = capitalize(model);
    } else {
      deviceName = capitalize(manufacturer) + " " + model;
    }
  }

  public DeviceHeaderInterceptor(RetrofitFactory settings) {
    this.settings = settings;
  }

  public static String capitalize(String str) {
    // Null or empty input gives "". Input whose first character is already uppercase is returned
    // unchanged.
    if (str == null || str.length() == 0) return "";
    if (Character.isUpperCase(str.charAt(0))) return str;
    return Character.toUpperCase(str.charAt(0)) + str.substring(1);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Request.Builder builder = request.newBuilder();
    String dir = CachePolicy.cacheControl.toString();
    // An empty directive removes any Cache-Control header rather than sending an empty one.
    if (dir.isEmpty()) {
      builder.removeHeader("Cache-Control");
    } else {
      builder.header("Cache-Control", dir);
    }

    String encoding = StandardCharsets.UTF_8.name();
    // The name is URL-encoded as UTF-8, so a space becomes '+' and non-ASCII characters become
    // escapes.
    dir = URLEncoder.encode(deviceName, encoding);
    builder.header("DeviceModel", dir);

    // The install id App Center keeps in the app's preferences (the one the crash-report data
    // deletion names); "null" while App Center is not started.
    dir = String.valueOf(AppCenter.getInstallId().get());
    builder.header("DeviceInstanceId", dir);

    builder.header("Locale", LocaleHolder.appLocale.toString());
    builder.header("TimeZone", TimeZone.getDefault().getID());

    builder.header("Version", "1708");
    builder.header("API", "3");
    builder.header("Encoded", "true");

    // The url is checked only after all headers have been staged. The tags are copied into an
    // unmodifiable map, so later changes to the old tag map don't reach the new request.
    // Only the headers and tags change here. The url, method and body pass through as they are.
    return chain.proceed(builder.build());
    }

}

package rikka.appops;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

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
  public HttpResponse intercept(InterceptorChain chain) throws IOException {
    HttpRequest request = chain.request;
    new LinkedHashMap();
    String method = request.method;
    HttpBody body = request.body;
    Map tags =
        request.tags.isEmpty() ? new LinkedHashMap() : new LinkedHashMap(request.tags);
    HeaderList.Builder builder = request.headers.newBuilder();
    String dir = CachePolicy.cacheControl.toString();
    // An empty directive removes any Cache-Control header rather than sending an empty one.
    if (dir.isEmpty()) {
      builder.remove("Cache-Control");
    } else {
      builder.set("Cache-Control", dir);
    }

    String encoding = StandardCharsets.UTF_8.name();
    // The name is URL-encoded as UTF-8, so a space becomes '+' and non-ASCII characters become
    // escapes.
    dir = URLEncoder.encode(deviceName, encoding);
    builder.set("DeviceModel", dir);

    dir = DeviceInstance.getId();
    builder.set("DeviceInstanceId", dir);

    builder.set("Locale", LocaleHolder.locale.toString());
    builder.set("TimeZone", TimeZone.getDefault().getID());

    builder.set("Version", "1708");
    builder.set("API", "3");
    builder.set("Encoded", "true");

    RequestUrl uRL = request.url;
    // The url is checked only after all headers have been staged.
    if (uRL == null) {
     throw new IllegalStateException("url == null".toString());
    }

    HeaderList build = builder.build();
    byte[] tag = HttpUtil.EMPTY;

    Map unmodifiableMap;
    // The tags are copied into an unmodifiable map, so later changes to the old tag map don't
    // reach the new request.
    if (tags.isEmpty()) {
      unmodifiableMap = Maps.EMPTY_MAP;
    } else {
      unmodifiableMap = Collections.unmodifiableMap(new LinkedHashMap(tags));
    }

    // Only the headers and tags change here. The url, method and body pass through as they are.
    return chain.proceed(new HttpRequest(uRL, method, build, body, unmodifiableMap));
    }

}

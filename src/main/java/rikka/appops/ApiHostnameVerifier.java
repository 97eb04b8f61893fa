package rikka.appops;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.HttpUrl;

/**
 * With the bundled certificate as the only trusted one, the connection may go to the backend's own
 * host only.
 */
public final class ApiHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpUrl.get(ApiSettings.baseUrl()).host().equalsIgnoreCase(hostname);
    }
}
